package com.eldanex.commerce.lib.encrypt;

/** The ciphers the room packet codec knows, each with its JCE transformation. */
public enum CipherType {
	/** AES-128 in ECB mode with PKCS#5 padding, as the servers' C code uses it. */
	AES_C("AES", "AES/ECB/PKCS5Padding", 16);

	public final String algorithm;
	public final String transformation;
	public final int keyLength;

	CipherType(String algorithm, String transformation, int keyLength) {
		this.algorithm = algorithm;
		this.transformation = transformation;
		this.keyLength = keyLength;
	}
}
