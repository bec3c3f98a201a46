/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, writing and reading hex
 * text. Both directions derive the same eight-byte key from the caller's passphrase by MD5-hashing
 * it and taking hex characters 9 to 16, and they reuse those bytes as the IV. Decryption therefore
 * recovers only text that was encrypted with the same passphrase. Empty inputs raise
 * InvalidDataException, while any cipher failure is printed and returned as an empty string.
 */
package com.ta2.security.crypto;

import com.ta2.security.CommonUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DESUtil {

	private static final String ALGORITHM = "DES";
	private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
	
	/**
	 * 加密，加密前先用MD5加密key，取第9到16个字符作为DES密钥key
	 */
	public static String encrypt(String key, String d) throws InvalidDataException {
		// A null key or null data fails here with NullPointerException rather than
		// InvalidDataException.
		if(key.isEmpty()) throw new InvalidDataException("DES密钥不能为空");
		if(d.isEmpty()) throw new InvalidDataException("要处理的数据不能为空");
		
		String md5 = MD5Util.md5(key);
		// substring(8, 16) keeps eight hex characters, which as ASCII bytes give exactly the eight
		// bytes that DESKeySpec and the DES IV both require.
		key = md5.substring(8, 16);
		
		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(ALGORITHM);
			SecretKey secretKey = keyFactory.generateSecret(dks);

			IvParameterSpec iv = new IvParameterSpec(key.getBytes());

			Cipher cp = Cipher.getInstance(ALGORITHM_DES);
			cp.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			// Padding rounds the plaintext up to the next multiple of 8 bytes, so 5 bytes become 8
			// and 8 bytes become 16, giving 16 or 32 hex characters. The plaintext is encoded in
			// the platform default charset.
			byte[] bs = cp.doFinal(d.getBytes());
			String strHex = CommonUtil.byte2hex(bs);
			return strHex.toUpperCase(Locale.CHINA);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 解密，解密前先用MD5加密key，取第9到16个字符作为DES密钥key
	 */
	public static String decrypt(String key, String d) throws InvalidDataException {
		if(key.isEmpty()) throw new InvalidDataException("DES密钥不能为空");
		if(d.isEmpty()) throw new InvalidDataException("要处理的数据不能为空");
		
		String md5 = MD5Util.md5(key);
		key = md5.substring(8, 16);
		
		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(ALGORITHM);
			SecretKey secretKey = keyFactory.generateSecret(dks);

			IvParameterSpec iv = new IvParameterSpec(key.getBytes());

			Cipher cp = Cipher.getInstance(ALGORITHM_DES);
			cp.init(Cipher.DECRYPT_MODE, secretKey, iv);

			// Expects the hex produced by encrypt. A byte length that is not a multiple of 8
			// raises IllegalBlockSizeException, which is caught below.
			byte[] hex = CommonUtil.hex2byte(d);
			// Decodes with the platform default charset, which matches what encrypt used on the
			// same platform.
			return new String(cp.doFinal(hex));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return "";
	}	
}
