/*
 * Computes the MD5 digest of a string's UTF-8 bytes and converts it with Util.bytesToString. md5
 * returns null when the charset or the algorithm is unavailable.
 */
package cz.mibebex.hash;

import cz.mibebex.util.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

	public static String md5(final String subject) {
		String hash = null;
		try {
			hash = digest(subject, "MD5", "UTF-8");
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
		}
		return hash;
	}

	private static String digest(final String subject, final String algorithm, final String charset) throws UnsupportedEncodingException {
		String hash = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			// A null subject throws NullPointerException here, and that exception is not caught.
			messageDigest.update(subject.getBytes(charset));
			byte[] byteData = messageDigest.digest();
			hash = Util.bytesToString(byteData);
		} catch (NoSuchAlgorithmException noSuchAlgorithmException) {
		}
		return hash;
	}

}
