/*
 * Encrypts and decrypts strings with AES in CBC mode, turning the cipher bytes into Base64 text
 * and back. Each call to encrypt or decrypt builds a fresh cipher through getCipher. getCipher
 * derives a 32-byte value by PBKDF2 from the fixed secret, salt and iteration count, and splits it
 * into a key and an IV. Nothing in that derivation changes between calls, so equal plain text
 * always gives equal Base64 text. That is what lets a caller compare a newly encrypted answer with
 * a stored one.
 */
package com.evsaro.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets the site keeps (directory, database and mail passwords,
 * challenge/response answers) with AES. The same text always gives the same
 * cipher text, so a typed answer can be compared with the stored one.
 */
public class Encrypt {

	private static final char[] SECRET = "evsaro-epm-secret-store".toCharArray();
	private static final byte[] SALT = "epm.salt".getBytes();
	/**
	 * These three constants together fix the key and the IV, so changing any of them leaves every
	 * value encrypted before unreadable by decrypt.
	 */
	private static final int ITERATIONS = 1024;

	/**
	 * The 256-bit PBKDF2 output is 32 bytes. Bytes 0 to 15 become the 128-bit AES key and bytes 16
	 * to 31 the IV, so every call produces the same pair.
	 */
	private Cipher getCipher(int mode) throws NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		SecretKey tmp = factory.generateSecret(new PBEKeySpec(SECRET, SALT, ITERATIONS, 256));
		byte[] keyAndIv = tmp.getEncoded();
		SecretKeySpec key = new SecretKeySpec(Arrays.copyOfRange(keyAndIv, 0, 16), "AES");
		IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(keyAndIv, 16, 32));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher;
	}

	public String encrypt(String plainText) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException, InvalidKeySpecException {
		// Text is encoded as UTF-8 before padding, so decrypt must decode with UTF-8 too. A null
		// plainText throws a NullPointerException here.
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	public String decrypt(String encryptedText) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException, InvalidKeySpecException {
		// Text that is not Base64 makes the decoder throw an IllegalArgumentException. Decoded
		// bytes whose length is not a multiple of 16 make doFinal throw an
		// IllegalBlockSizeException.
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encryptedText));
		return new String(decrypted, "UTF-8");
	}
}
