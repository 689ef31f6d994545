/*
 * Joins an array of strings with a delimiter. For example, {"a","b","c"} with ", " gives "a, b,
 * c". An empty array gives null instead of an empty string, and a null element is appended as the
 * text "null".
 */
package cz.eldelor.util;

public class StringUtils {
	public static String join(String[] arr, String delim) {
		String ret;
		int len = arr.length;
		if (len == 0) {
			ret = null;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(arr[0]);
			for(int i = 1; i < len; i++) {
				sb.append(delim).append(arr[i]);
			}
			ret = sb.toString();
		}
		return ret;
	}
}
