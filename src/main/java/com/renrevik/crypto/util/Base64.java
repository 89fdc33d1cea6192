package com.renrevik.crypto.util;

/**
 * Base64 encoding of byte arrays, handed on to java.util.Base64. Decoding accepts line breaks.
 */
public class Base64 {

	public static byte[] encode(byte[] pData) {
		return java.util.Base64.getEncoder().encode(pData);
	}

	public static byte[] decode(byte[] pData) {
		return java.util.Base64.getMimeDecoder().decode(pData);
	}
}
