/*
 * Turns a string into Base64 text of its DES-encrypted bytes and back. encrypt passes the string's
 * bytes and a key to encryptBytes and Base64-encodes the result; decrypt Base64-decodes and passes
 * the bytes to decryptBytes. Both helpers build the SecretKey the same way, through DESKeySpec and
 * a DES SecretKeyFactory, so a round trip needs the same key bytes on both sides.
 */
package com.callerix.cloudclassroom_xjgb.util;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	public static String encrypt(String str) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		String newstr = "";
		// Flag 0 is Base64.DEFAULT, which wraps long output with line breaks and ends with a
		// newline.
		byte[] newByte = Base64.encode(
				encryptBytes(str.getBytes(), "".getBytes()), 0);
		newstr = new String(newByte);
		return newstr;
	}

	public static String decrypt(String str) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, IOException {
		String newstr = null;
		// null input returns null here, while encrypt has no such check and throws on null.
		if (str == null)
			return newstr;
		else {
			byte[] newByte = decryptBytes(
					Base64.decode(str.getBytes(), 0), "".getBytes());
			// getBytes and new String both use the platform default charset, so encrypting and
			// decrypting must run with the same default.
			newstr = new String(newByte);
			return newstr;
		}
	}

	private static byte[] encryptBytes(byte[] bytes, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecureRandom SessionKey = new SecureRandom();
		// DESKeySpec takes the first 8 bytes of key as the DES key.
		DESKeySpec DesSpec = new DESKeySpec(key);
		SecretKeyFactory KeyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey EnKey = KeyFactory.generateSecret(DesSpec);
		// Plain "DES" leaves cipher mode and padding to the provider's default, and the decrypt
		// side must resolve to the same.
		Cipher enCipher = Cipher.getInstance("DES");
		enCipher.init(Cipher.ENCRYPT_MODE, EnKey, SessionKey);

		byte[] encryptedData = enCipher.doFinal(bytes);
		return encryptedData;
	}

	private static byte[] decryptBytes(byte[] bytes, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// Create a secure random number source
		SecureRandom DeSessionKey = new SecureRandom();
		// Create a DESKeySpec object
		DESKeySpec DeDesSpec = new DESKeySpec(key);
		// Create a SecretKeyFactory object
		SecretKeyFactory DeKeyFactory = SecretKeyFactory.getInstance("DES");
		// Create a SecretKey object
		SecretKey DeKey = DeKeyFactory.generateSecret(DeDesSpec);
		// Obtain Cipher
		Cipher deCipher = Cipher.getInstance("DES");

		deCipher.init(Cipher.DECRYPT_MODE, DeKey, DeSessionKey);
		byte[] decryptedData = deCipher.doFinal(bytes);

		return decryptedData;
	}
}
