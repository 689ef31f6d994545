package cz.mibebex.util;

public class Util {

	/**
	 * Lowercase hex, two digits per byte, e.g. an MD5 digest gives 32 characters.
	 */
	public static String bytesToString(final byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

}
