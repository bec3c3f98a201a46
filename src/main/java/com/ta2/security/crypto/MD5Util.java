/*
 * Computes MD5 digests as hex strings, either the full 32 characters or a 16-character middle
 * slice, with an option to upper-case them. md5 and each encrypt variant end in
 * encrypt32Lower(byte[]), which hashes the bytes and hex-encodes them through CommonUtil.byte2hex.
 * String input is encoded as utf-8 first.
 */
package com.ta2.security.crypto;

import com.ta2.security.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class MD5Util {
	private static final String ALGORITHM = "MD5";

	private static String defaultCharset = "utf-8";
	private static boolean isDoubleHex = true;
	private static boolean isUpper = false;

	/**
	 * Returns 32 or 16 from the private static isDoubleHex flag, which nothing in this class
	 * changes.
	 */
	public static int getDefaultLength() {
		return isDoubleHex ? 32 : 16;
	}
	
	public static boolean IsDefaultUpper() {
		return isUpper;
	}	

	public static String md5(String d) {
		return encrypt32Lower(d);
	}

	public static String md5(byte[] d) {
		return encrypt32Lower(d);
	}

	public static String encrypt(String d, boolean isDoubleHex, boolean isDefaultUpper) {
		//strings are hashed as utf-8 bytes, independent of the platform encoding
		if (isDoubleHex) {
			return isDefaultUpper ? encrypt32Upper(d) : encrypt32Lower(d);
		}
		return isDefaultUpper ? encrypt16Upper(d) : encrypt16Lower(d);
	}

	static String encrypt16Lower(String d) {
		// Takes characters 9 to 24 of the 32-character digest, which are the middle 8 of the 16
		// hash bytes.
		return encrypt32Lower(d).substring(8, 24);
	}

	static String encrypt16Upper(String d) {
		return encrypt16Lower(d).toUpperCase(Locale.CHINA);
	}

	static String encrypt32Lower(String d) {
		try {
			return encrypt32Lower(d.getBytes(defaultCharset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Returns null if utf-8 is unsupported, and the byte overload likewise returns null when
		// MD5 is unavailable.
		return null;
	}

	static String encrypt32Lower(byte[] b) {
		try {
			MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
			return CommonUtil.byte2hex(digest.digest(b));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	static String encrypt32Upper(String d) {
		return encrypt32Lower(d).toUpperCase(Locale.CHINA);
	}
}
