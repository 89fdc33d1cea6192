/*
 * Tests KeyHelper's hex conversions, key files and stream reading. Hex output is upper case, hex
 * input is accepted in either case, and key streams may separate bytes with spaces or end with a
 * newline.
 */
package com.renrevik.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyHelperTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void convertsHexAndKeyFiles() throws Exception {
		byte[] lBytes = { 0x00, 0x0A, 0x7F, (byte) 0x80, (byte) 0xFF };
		assertEquals("000A7F80FF", KeyHelper.byteArrayToHexString(lBytes));
		assertArrayEquals(lBytes, KeyHelper.hexStringToByteArray("000a7f80ff"));
		// An odd-length hex string reads as if it had a leading zero, so "F" gives 0x0F.
		assertArrayEquals(new byte[] { 0x0F }, KeyHelper.hexStringToByteArray("F"));

		File lFile = new File(mFolder.getRoot(), "key");
		KeyHelper.writeKeyToFile(lFile.getPath(), lBytes);
		assertArrayEquals(lBytes, KeyHelper.readKeyFromFile(lFile.getPath()));
		assertArrayEquals(lBytes, KeyHelper.readKeyFromStream(new ByteArrayInputStream("00 0A 7F 80 FF".getBytes())));
		assertArrayEquals(lBytes, KeyHelper.readKeyFromStream(new ByteArrayInputStream("000A7F80FF\n".getBytes())));
	}

	@Test
	public void readsStreamsWholeWithOrWithoutSpaces() throws Exception {
		// The text is 80000 characters long, so the check fails if the stream is not read to its
		// end.
		String lText = "a b ".repeat(20000);
		assertEquals(lText, new String(KeyHelper.readByteArrayFromStream(new ByteArrayInputStream(lText.getBytes()))));
		// Passing true drops the spaces, which leaves 40000 characters.
		assertEquals("ab".repeat(20000),
				new String(KeyHelper.readByteArrayFromStream(new ByteArrayInputStream(lText.getBytes()), true)));
		// The algorithm names are expected in upper case.
		assertTrue(KeyHelper.getAlgorithms().contains("DESEDE"));
	}
}
