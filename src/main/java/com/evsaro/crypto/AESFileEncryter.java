package com.evsaro.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes a serializable object (the host configuration map, or one host
 * configuration for a backup) as AES encrypted bytes, and reads it back.
 * The key is made from the passkey; a random IV leads the bytes.
 */
public class AESFileEncryter {

	private static final int IV_LENGTH = 16;

	private Cipher getCipher(int mode, byte[] passkey, byte[] iv) throws GeneralSecurityException {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(passkey), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	public byte[] encryptedBytes(Object object, byte[] passkey) throws IOException, GeneralSecurityException {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(plain);
		out.writeObject(object);
		out.close();

		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, passkey, iv).doFinal(plain.toByteArray());

		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	/* bytes that were not written with this passkey fail with an IOException */
	public Object decryptedBytes(byte[] encrypted, byte[] passkey) throws IOException {
		if (encrypted.length <= IV_LENGTH) {
			throw new IOException("Not an encrypted configuration");
		}
		try {
			byte[] iv = Arrays.copyOfRange(encrypted, 0, IV_LENGTH);
			byte[] plain = getCipher(Cipher.DECRYPT_MODE, passkey, iv)
					.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (GeneralSecurityException e) {
			throw new IOException("Not a configuration encrypted with this passkey", e);
		} catch (ClassNotFoundException e) {
			throw new IOException("Not a configuration of this program", e);
		}
	}
}
