package com.renrevik.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.util.Iterator;
import java.util.Set;

public class KeyHelper {
	
	private static String getDoubleHexValue(String hexNumber) {
		// I'll often get only one character, this will
		// make sure it's 2 digits prefixed with 0		
		if (hexNumber.length() == 1) {
			return "0" + hexNumber;
		}
		return hexNumber;
	}
	
	public static String byteArrayToHexString(byte bytes[]) {
		// Small routine to dump byte array to string
		// Format looks like this:
		// 1235568AF38723BE671298317BFFACEF
		StringBuffer hexDump = new StringBuffer();

		// Loop through each byte of array
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] < 0) {
				// Let's be careful with a virtual byte larger than 127b (< 0)
				hexDump.append(getDoubleHexValue(
						Integer.toHexString(256 - Math.abs(bytes[i])))
						.toUpperCase());
			} else {
				hexDump.append(getDoubleHexValue(
						Integer.toHexString(bytes[i])).toUpperCase());
			}
		}
		return hexDump.toString();
	}

	public static byte[] hexStringToByteArray(String hexDump) {
		// Convert back from
		// 1235568AF38723BE671298317BFFACEF
		// to byte array
		// Pad with leading 0 if necessary
		if (hexDump.length() % 2 > 0) {
			hexDump = "0" + hexDump;
		}
		byte lRet[] = new byte[hexDump.length() / 2];
		for (int i = 0; i < hexDump.length(); i += 2) {
			String lSub = hexDump.substring(i, i + 2);
			lRet[i / 2] = Integer.valueOf(lSub, 16).byteValue();
		}
		return lRet;
	}


	public static void writeKeyToFile(String pFilename, byte[] pKey) {
		try {
			FileOutputStream lFileOutputStream = new FileOutputStream(pFilename);
			// The key is stored as a hex string
			lFileOutputStream.write(byteArrayToHexString(pKey).getBytes());
			lFileOutputStream.flush();
			lFileOutputStream.close();
		} catch (IOException lEx) {
			lEx.printStackTrace();
		}
	}
	
	public static byte[] readKeyFromFile(String pFilename) throws IOException {
		try (FileInputStream lInputStream = new FileInputStream(pFilename)) {
			return readKeyFromStream(lInputStream);
		}
	}

	public static byte[] readKeyFromStream(InputStream pInputStream) throws IOException {
		ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
		int b = 0;
		while ((b = pInputStream.read()) != -1) {
			if (!Character.isWhitespace((char)b)) {
				lByteArrayOutputStream.write(b);
			}
		}
		// Read in the key and convert it to a byte array
		String lKey = new String(lByteArrayOutputStream.toByteArray());
		byte[] lRet = hexStringToByteArray(lKey);
		return lRet;
	}

	public static byte[] readByteArrayFromStream(InputStream pStream) throws IOException {
		return readByteArrayFromStream(pStream, false);
	}

	public static byte[] readByteArrayFromStream(InputStream pStream, boolean pTrimWhitespace) throws IOException {
		// Read to the end of stream and convert to byte array, growing
		// the buffer as needed
		int BLOCK_SIZE = 1024*4;
		int BLOCK_COUNT = 8;
		byte[] lEncodeBuffer = new byte[BLOCK_COUNT * BLOCK_SIZE];
		int lEncodeBufferPos = 0;
		byte[] lInBuff = new byte[BLOCK_SIZE];
		int c = 0;
		// Now read in the message to be encoded or decoded
		while ((c = pStream.read(lInBuff)) != -1) {
			if (c > 0) {
				if (lEncodeBufferPos + c > lEncodeBuffer.length) {
					byte[] lTemp = new byte[lEncodeBuffer.length + BLOCK_SIZE * BLOCK_COUNT];
					System.arraycopy(lEncodeBuffer, 0, lTemp, 0, lEncodeBufferPos);
					lEncodeBuffer = lTemp;
				}
				// Copy the block, skipping whitespace bytes if asked to
				for (int i = 0; i < c; i++) {
					if (!pTrimWhitespace || !Character.isSpaceChar((char)(lInBuff[i] & 0xFF))) {
						lEncodeBuffer[lEncodeBufferPos++] = lInBuff[i];
					}
				}
			}
		}
		// Extract the trimmed message
		byte[] lTrimmedDecodeBuffer = new byte[lEncodeBufferPos];
		System.arraycopy(lEncodeBuffer, 0, lTrimmedDecodeBuffer, 0, lEncodeBufferPos);
		return lTrimmedDecodeBuffer;
	}
	
	public static Set getAlgorithms() {
		Set lSet = Security.getAlgorithms("Cipher");
		Iterator lIter = lSet.iterator();
		while (lIter.hasNext()) {
			String lStr = (String)lIter.next();
			System.out.println(lStr);
		}
		return lSet;
	}
}
