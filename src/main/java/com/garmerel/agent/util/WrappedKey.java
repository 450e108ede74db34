package com.garmerel.agent.util;

/**
 * A key wrapped (encrypted) with another key: the wrapped bytes as hex and the type of the key
 * they hold, as taken by KeyCrypto.decodeKey.
 */
public class WrappedKey {

	private final String encryptedKeyHex;

	private final int keyType;

	public WrappedKey(String encryptedKeyHex, int keyType) {
		this.encryptedKeyHex = encryptedKeyHex;
		this.keyType = keyType;
	}

	public String getEncryptedKeyHex() {
		return this.encryptedKeyHex;
	}

	public int getKeyType() {
		return this.keyType;
	}
}
