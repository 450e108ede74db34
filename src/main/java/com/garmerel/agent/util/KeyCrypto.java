package com.garmerel.agent.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cryptographic helpers for decoding, unwrapping, hashing and signing with keys.
 */
public final class KeyCrypto {

	private static final IvParameterSpec ivSixteen = new IvParameterSpec(
			new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

	private static final IvParameterSpec ivEight = new IvParameterSpec(
			new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
	
	private static String rsaAlgorithm = "RSA";
	private static String aesAlgorithm = "AES";
	private static String desAlgorithm = "DES";
	private static String desedeAlgorithm = "DESede";
	private static String rsaPkcs1Transform = "RSA/ECB/PKCS1Padding";
	private static String rsaNoPaddingTransform = "RSA/ECB/NOPADDING";
	private static String hmacPrefix = "Hmac";
	private static String withSeparator = "with";
	private static String x509Type = "X.509";

	private KeyCrypto() {
	}

	private static String algorithmForKeyType(int keyType, byte[] data) {
		if (data == null || data.length == 0) {
			throw new RuntimeException("Null args not allowed");
		}

		if (keyType > 0) {
			boolean bValid = isValidKeyLength(keyType, data);
			if (!bValid) {
				throw new RuntimeException("Length invalid " + data.length);
			}
		}

		String retval;

		switch (keyType) {
		case 0:
			// No key type given, guess from the length
			if (data.length > 64) {
				retval = rsaAlgorithm;
			} else if (data.length >= 16 && data.length <= 24) {
				retval = desedeAlgorithm;
			} else if (data.length == 8) {
				retval = desAlgorithm;
			} else {
				throw new RuntimeException("Invalid length " + data.length);
			}
			break;

		// DES keys
		case 1:
		case 2:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			retval = desAlgorithm;
			break;

			// Triple DES keys
		case 3:
		case 4:
			retval = desedeAlgorithm;
			break;

			// AES keys
		case 5:
		case 6:
		case 7:
			retval = aesAlgorithm;
			break;

			// RSA keys
		case 20:
		case 21:
		case 22:
		case 23:
			retval = rsaAlgorithm;
			break;
		default:
			throw new RuntimeException("Invalid key type " + keyType);
		}

		return retval;
	}

	private static boolean isValidKeyLength(int keyType, byte[] realKey) {
		boolean ok = false;
		if (realKey.length == 0) {
			throw new RuntimeException("Null args not allowed");
		}
		switch (keyType) {
		case 0:
			System.out.println("No check possible");
			break;
		
		case 1:
		case 2:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			if (realKey.length == 8) {
				ok = true;
			}
			break;
			
		case 3:
		case 4:
			if (realKey.length >= 16 && realKey.length <= 24) {
				ok = true;
			}
			break;
		case 5:
		case 6:
		case 7:
			if (realKey.length >= 16 && realKey.length <= 32) {
				ok = true;
			}
			break;
			
		case 20:
		case 21:
		case 22:
		case 23:
			if (realKey.length >= 64) {
				ok = true;
			}
			break;
		default:
			System.err.println("Id " + keyType + " doesn't compare to real key length " + realKey.length);
			break;
		}
		return ok;
	}

	private static byte[] rsaDecryptPkcs1(byte[] protectedData, PrivateKey privateKey) {
		Cipher cipher = null;
		byte[] retval = null;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			retval = cipher.doFinal(protectedData);

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("cr error 6", e);
		} catch (InvalidKeyException e) {
			throw new RuntimeException("cr error 7", e);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException("cr error 8", e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException("cr error 9", e);
		} catch (BadPaddingException e) {
			throw new RuntimeException("cr error 10", e);
		}

		return retval;
	}

	/**
	 * Performs RSA decryption using supplied private key.
	 * 
	 * @param protectedHex
	 *            hex representation to decrypt
	 * @param privateKey
	 *            key to use to perform RSA operation
	 * @return byte value
	 */
	public static byte[] rsaDecryptHex(String protectedHex, PrivateKey privateKey) {
		byte[] protectedData = RawResponse.hexToBytes(protectedHex);
		if (protectedData == null) {
			throw new RuntimeException("conversion failed ");
		}
		return rsaDecryptPkcs1(protectedData, privateKey);
	}

	/**
	 * Performs key unwrapping from supplied wrapped key and using an unwrapping
	 * key.
	 * 
	 * @param wrappedKey
	 *            key object containing wrapped key
	 * @param keyWrappingKey
	 *            key to use for unwrapping process
	 * @return key object
	 */
	public static Key unwrapKey(WrappedKey wrappedKey, Key keyWrappingKey) {
		Key keyToBeUnWrapped = null;

		byte[] encKey = RawResponse.hexToBytes(wrappedKey.getEncryptedKeyHex());
		if (encKey == null) {
			throw new RuntimeException("Couldn't convert hex to byte array ");
		}

		String algo = keyWrappingKey.getAlgorithm();
		Cipher cipher = null;
		try {
			if (algo.compareTo("RSA") != 0) {
				cipher = Cipher.getInstance(algo + "/CBC/PKCS5Padding");
			} else {
				cipher = Cipher.getInstance(algo + "/ECB/PKCS1Padding");

			}
		} catch (NoSuchAlgorithmException noSuchAlgorithm) {
			throw new RuntimeException("Unable to initialize", noSuchAlgorithm);
		} catch (NoSuchPaddingException noSuchPadding) {
			throw new RuntimeException("Unable to initialize, no such padding", noSuchPadding);
		}

		try {
			byte[] ivBytes = new byte[cipher.getBlockSize()];
			for (int i = 0; i < ivBytes.length; i++) {
				ivBytes[i] = 0;
			}

			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			// RSA/ECB takes no IV
			cipher.init(Cipher.DECRYPT_MODE, keyWrappingKey, algo.compareTo("RSA") != 0 ? iv : null);
		} catch (InvalidKeyException invalidKey) {
			throw new RuntimeException("Unable to initialize", invalidKey);
		} catch (InvalidAlgorithmParameterException invalidParam) {
			throw new RuntimeException("Unable to initialize, invalid algo", invalidParam);
		}

		byte[] cryptedkey;
		try {
			cryptedkey = cipher.doFinal(encKey);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException("Failed to doFinal", e);
		} catch (BadPaddingException e) {
			throw new RuntimeException("Failed to doFinal", e);
		}

		keyToBeUnWrapped = decodeKey(cryptedkey, wrappedKey.getKeyType());

		return keyToBeUnWrapped;
	}

	/**
	 * CBC decrypt using passed key and a zero IV.
	 * 
	 * @param cipherText
	 *            data to be decrypted
	 * @param aesKey
	 *            key to use
	 * @return decrypted value
	 */
	public static byte[] aesCbcDecrypt(byte[] cipherText, Key aesKey) {
		byte[] retval = null;
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(aesKey.getAlgorithm() + "/CBC/PKCS5Padding");
			if (cipher.getBlockSize() == 8) {
				cipher.init(Cipher.DECRYPT_MODE, aesKey, ivEight);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSixteen);
			}
			retval = cipher.doFinal(cipherText);
		} catch (Exception e) {
			throw new RuntimeException("Unable to complete op", e);
		}

		return retval;
	}

	/**
	 * Generates key from passed byte array and keytype.
	 * 
	 * @param keyData
	 *            raw key data
	 * @param keyType
	 *            key type to be converted
	 * @return key object
	 */
	public static Key decodeKey(byte[] keyData, int keyType) {
		if (keyData == null || keyData.length == 0) {
			throw new RuntimeException("Unable to decode key");
		}

		String algorithm = algorithmForKeyType(keyType, keyData);
		Key retval = null;

		try {
			if (algorithm.compareToIgnoreCase("RSA") != 0 && keyType < 20) {
				SecretKeySpec secret = new SecretKeySpec(keyData, algorithm);
				retval = secret;
			} else if (algorithm.compareToIgnoreCase("RSA") == 0 && (keyType == 0 || (keyType >= 20) & (keyType <= 23))) {
				KeyFactory factory = KeyFactory.getInstance("RSA");
				PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyData);
				PrivateKey privateKey = factory.generatePrivate(spec);
				retval = privateKey;
			} else {
				throw new Exception("Invalid key");
			}
		} catch (Exception e) {
			throw new RuntimeException("Invalid value", e);
		}
		return retval;
	}

	/**
	 * Generates key from passed hex string and keytype.
	 * 
	 * @param keyHex
	 *            raw hex key data string
	 * @param keyType
	 *            key type to be converted
	 * @return key object
	 */
	public static Key decodeKeyHex(String keyHex, int keyType) {
		byte[] keyData = RawResponse.hexToBytes(keyHex);
		return decodeKey(keyData, keyType);
	}

	/**
	 * Symmetric keys: digest of key, data, key. RSA keys: digest of the data,
	 * zero padded to the modulus size, reversed and raw RSA encrypted.
	 */
	public static byte[] digestForSigning(int keyType, Key key, byte[] data, String digestName) {

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(digestName);
		} catch (NoSuchAlgorithmException e1) {
			throw new RuntimeException("not supported", e1);
		}

		if (keyType < 20 && key.getAlgorithm().compareTo("RSA") != 0) {
			byte[] keyBytes = key.getEncoded();
			if (keyBytes == null) {
				throw new RuntimeException("invalid encoded key");
			}
			byte[] valueToDigest = new byte[keyBytes.length + data.length + keyBytes.length];

			// Build K, M, K
			int ps = valueToDigest.length - keyBytes.length;
			int i = 0;
			for (i = 0; i < keyBytes.length; i++) {
				valueToDigest[i] = keyBytes[i];
				valueToDigest[ps + i] = keyBytes[i];
			}
			for (i = keyBytes.length; i < ps; i++) {
				valueToDigest[i] = data[i - keyBytes.length];

			}
			byte[] retval = digest.digest(valueToDigest);
			return retval;
		}

		// step 1
		byte[] dgVal = digest.digest(data);

		RSAPrivateKey prKey = (RSAPrivateKey) key;
		// This might not be enough bytes for the modulus?
		int modSize = prKey.getModulus().bitLength() / 8;
		byte[] modVal = new byte[modSize];
		for (int i = 0; i < dgVal.length; i++) {
			modVal[i] = dgVal[i];
		}
		for (int i = dgVal.length; i < modVal.length; i++) {
			modVal[i] = 0;
		}

		byte[] retval = null;
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("RSA/ECB/NOPADDING");
			cipher.init(Cipher.ENCRYPT_MODE, prKey);
			// Reverse the byte ordering before the raw RSA operation
			byte[] revmodVal = reverseBytes(modVal);
			byte[] newsig = cipher.doFinal(revmodVal);
			retval = newsig;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("cr error 21");
		} catch (InvalidKeyException e) {
			throw new RuntimeException("cr error 22");
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException("cr error 23");
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException("cr error 24");
		} catch (BadPaddingException e) {
			throw new RuntimeException("cr error 25");
		}

		return retval;
	}

	/**
	 * Same scheme as digestForSigning, but rejects empty data and logs the RSA
	 * hash value.
	 */
	private static byte[] hashForSigning(int keyType, Key key, byte[] data, String digestName) {
		byte[] retval = null;

		if ((data == null) || (data.length == 0)) {
			throw new RuntimeException("error sig 2");
		}

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(digestName);
		} catch (NoSuchAlgorithmException e1) {
			throw new RuntimeException("hash err", e1);
		}

		if (keyType < 20 && key.getAlgorithm().compareTo("RSA") != 0) {
			byte[] keyBytes = key.getEncoded();
			if (keyBytes == null) {
				throw new RuntimeException("invalid sig key");
			}

			// Build K, M, K
			digest.update(keyBytes);
			digest.update(data);
			digest.update(keyBytes);

			retval = digest.digest();
		} else {
			// step 1
			byte[] dgVal = digest.digest(data);

			System.out.println("Hash value to be signed: " + RawResponse.bytesToHex(dgVal));

			RSAPrivateKey prKey = (RSAPrivateKey) key;
			// This might not be enough bytes for the modulus?
			int modSize = prKey.getModulus().bitLength() / 8;
			byte[] modVal = new byte[modSize];
			for (int i = 0; i < dgVal.length; i++) {
				modVal[i] = dgVal[i];
			}
			for (int i = dgVal.length; i < modVal.length; i++) {
				modVal[i] = 0;
			}

			Cipher cipher = null;
			try {
				cipher = Cipher.getInstance("RSA/ECB/NOPADDING");
				cipher.init(Cipher.ENCRYPT_MODE, prKey);
				// Reverse the byte ordering before the raw RSA operation
				byte[] revmodVal = reverseBytes(modVal);
				byte[] newsig = cipher.doFinal(revmodVal);
				retval = newsig;
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("error cr 30");
			} catch (InvalidKeyException e) {
				throw new RuntimeException("error cr 31");
			} catch (IllegalBlockSizeException e) {
				throw new RuntimeException("error cr 32");
			} catch (NoSuchPaddingException e) {
				throw new RuntimeException("error cr 33");
			} catch (BadPaddingException e) {
				throw new RuntimeException("error cr 34");
			}
		}

		return retval;
	}

	/**
	 * Synchronized sign method for generating new signature from passed key.
	 * 
	 * @param keyType
	 *            key type to be converted
	 * @param key
	 *            key to use to perform signature operation
	 * @param dataToSign
	 *            data to be signed
	 * @param digestName
	 *            digest operation to perform
	 * @return byte array containing signature
	 */
	public static synchronized byte[] sign(int keyType, Key key, byte[] dataToSign, String digestName) {
		byte[] retval = null;

		if ((dataToSign == null) || (dataToSign.length == 0)) {
			throw new RuntimeException("error sig 8");
		}

		if (keyType < 20 && key.getAlgorithm().compareTo("RSA") != 0) {
			// Symmetric, Mac op
			try {
				Mac mac = Mac.getInstance(hmacPrefix + digestName);
				mac.init(key);
				retval = mac.doFinal(dataToSign);
			} catch (Exception e) {
				throw new RuntimeException("error sig 4");
			}
		} else {
			String algo = algorithmForKeyType(keyType, key.getEncoded());
			String algoName = digestName + withSeparator + algo;
			Signature sig = null;
			try {
				sig = Signature.getInstance(algoName);
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("error sig 5");
			}

			try {
				sig.initSign((PrivateKey) key);
				sig.update(dataToSign);
				retval = sig.sign();
			} catch (InvalidKeyException e) {
				throw new RuntimeException("error sig 6");
			} catch (SignatureException e) {
				throw new RuntimeException("error sig 7", e);
			}
		}

		return retval;
	}

	private static byte[] reverseBytes(byte[] orgData) {
		byte[] newArray = new byte[orgData.length];

		for (int i = 0; i < orgData.length; i++) {
			newArray[i] = orgData[orgData.length - 1 - i];
		}

		return newArray;
	}

	/**
	 * Swap word order from passed word array copy to new array.
	 * 
	 * @param data
	 *            source data to perform swap from
	 * @return new data block
	 */
	public static byte[] reverseWordOrder(byte[] data) {
		if (data == null || data.length % 4 != 0) {
			throw new RuntimeException("error sig 9");
		}
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		int start = data.length - 4;
		while (start >= 0) {
			tmp.write(data, start, 4);
			start -= 4;
		}

		return tmp.toByteArray();
	}

	private static byte[] sha1(byte[] data) {
		return digest2(data, "SHA1");
	}

	/**
	 * Calls generic method to get supplied digest from passed raw data block.
	 * 
	 * @param data
	 *            byte array to have digest performed
	 * @param digestName
	 *            digest to use in the digest process
	 * @return new byte array with supplied digest
	 */
	public static byte[] digest2(byte[] data, String digestName) {
		byte[] retval = null;
		if (data == null) {
			throw new RuntimeException("none to h");
		}

		try {
			MessageDigest digest = null;
			digest = MessageDigest.getInstance(digestName);
			retval = digest.digest(data);
		} catch (Exception e) {
			throw new RuntimeException("failed to h", e);
		}

		return retval;
	}

	/**
	 * Converts supplied raw data to X509Certificate.
	 * 
	 * @param data
	 *            to be converted
	 * @return X509Certificate object
	 */
	public static X509Certificate parseCertificate(byte[] data) {
		X509Certificate cert = null;
		ByteArrayInputStream bais = null;

		try {
			bais = new ByteArrayInputStream(data);
			CertificateFactory cf = CertificateFactory.getInstance(x509Type);
			cert = (X509Certificate) cf.generateCertificate(bais);
		} catch (Exception e) {
			throw new RuntimeException("cr error 41");
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					// Eat exception, nothing we can do about this
				}
			}
		}
		return cert;
	}
}
