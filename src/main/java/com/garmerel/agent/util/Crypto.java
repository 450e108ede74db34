/*
 * Recovers bytes either by password-based decryption through jasypt's StandardPBEByteEncryptor or
 * by XOR with a fixed key string. Each PBE call builds and configures a fresh encryptor, so calls
 * share no state.
 */
package com.garmerel.agent.util;

import java.util.Base64;

import org.jasypt.encryption.pbe.StandardPBEByteEncryptor;

public class Crypto {
	
	/**
	 * Base64-decodes the text before decrypting it, so the input must be valid Base64.
	 */
	public static byte[] decryptBase64(final String hash, final String password) {
		final StandardPBEByteEncryptor encryptor;
        (encryptor = new StandardPBEByteEncryptor()).setPassword(password);
        return encryptor.decrypt(Base64.getDecoder().decode(hash));
	}
	
	public static byte[] decryptBytes(final byte[] bytes, final String password) {
		final StandardPBEByteEncryptor encryptor;
        (encryptor = new StandardPBEByteEncryptor()).setPassword(password);
        return encryptor.decrypt(bytes);
	}
	
	private static byte[] decryptWithDefaultKey(final byte[] inpuBytes) {
		byte[] decrypted;
		return (decrypted = xorWithKey(inpuBytes, "CHANGE_ME"));
	}

	/**
	 * Uses the same fixed key as decryptWithDefaultKey, and XOR undoes itself, so passing the
	 * output back through either method restores the input.
	 */
	public static byte[] xorWithDefaultKey(final byte[] inpuBytes) {
		return xorWithKey(inpuBytes, "CHANGE_ME");
	}
	
	/**
	 * XORs byte i with key char i modulo key length, keeping the low 8 bits; a 3-char key repeats
	 * every 3 bytes. Any exception, such as null input or an empty key dividing by zero, returns
	 * null.
	 */
	private static byte[] xorWithKey(final byte[] input, final String key) {
		try {
			char[] keyChars = key.toCharArray();
			final int inputLength = input.length;
	        final int keyLength = keyChars.length;
	        final byte[] keyBytes = new byte[inputLength];
	        for(int i=0;i<inputLength;i++) {
	            keyBytes[i] = (byte) (input[i] ^ keyChars[i % keyLength]);
	        }	        
	        return keyBytes;
		} catch (Exception e) {
			return null;
		}
	}

}
