/*
 * Computes MD5 hex strings with one MessageDigest that is created when the class loads and shared
 * by all callers.
 */
package net.zenviza.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * hash util
 */
public class HashUtils {

	private static MessageDigest md5Digest = null;
	private static MessageDigest sha1Digest = null;
	private static Cipher desCipher = null;

	static {
		try {
			md5Digest = MessageDigest.getInstance("MD5");
			sha1Digest = MessageDigest.getInstance("SHA-1");
			desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method is synchronized because update and digest change the shared digest, and digest()
	 * also resets it for the next call. The text's bytes come from the platform default charset.
	 */
	public static synchronized String md5(String text) {
		if (text == null) {
			return null;
		}
		md5Digest.update(text.getBytes());
		byte[] digest = md5Digest.digest();
		return new String(HexEncoder.encode(digest));
	}

}
