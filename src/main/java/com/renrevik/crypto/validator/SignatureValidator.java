package com.renrevik.crypto.validator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class SignatureValidator {

	public SignatureValidator() {
	}

	public boolean validateChecksum(String pFile) throws Exception {
		// Create digest instance
		String lProvider = null;
		String lAlgorithm = "MD5";
		MessageDigest messageDigest = null;
		if (lProvider != null) {
			messageDigest = MessageDigest.getInstance(lAlgorithm, lProvider);
		} else {
			messageDigest = MessageDigest.getInstance(lAlgorithm);
		}
		if (messageDigest == null) {
			throw new Exception("Trouble creating digest");
		}
		// Digest the file, read as a class resource
		DigestInputStream lIS = new DigestInputStream(getClass().getResourceAsStream(pFile), messageDigest);
		final int bufSize = 8192;
		byte[] buf = new byte[bufSize];
		while (lIS.read(buf, 0, bufSize) >= 0);
		lIS.close();
		byte[] fileDigest = messageDigest.digest();
		String lFileChecksum = byteArrayToHexString(fileDigest);
		// Now read in the saved checksum
		BufferedReader lReader = 
			new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(pFile + ".sig")));
		String lSavedChecksum = lReader.readLine();
		lReader.close();
		
		
		return lFileChecksum.equalsIgnoreCase(lSavedChecksum);
	}

	private String getDoubleHexValue(String hexNumber) {
		// I'll often get only one character, this will
		// make sure it's 2 digits prefixed with 0		
		if (hexNumber.length() == 1) {
			return "0" + hexNumber;
		}
		return hexNumber;
	}
	
	private String byteArrayToHexString(byte bytes[]) {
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

}
