/*
 * Tests DESedeProvider together with FileValidator. Generated triple DES keys are written as hex
 * key files, used to encode and decode streams, and reloaded by path or from a stream. Main runs
 * in a child JVM over the private.key and public.key files and must report that the messages
 * match.
 */
package com.renrevik.crypto.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevik.crypto.MainRunner;
import com.renrevik.crypto.util.KeyHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DESedeProviderTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void fileValidatorEncodesAndDecodesWithKeyFile() throws Exception {
		DESedeProvider lProvider = new DESedeProvider();
		File lKeyFile = new File(mFolder.getRoot(), "des.key");
		KeyHelper.writeKeyToFile(lKeyFile.getPath(), lProvider.generateKey().getEncoded());
		// The file is 48 bytes because the 24-byte key is stored as two hex digits per byte.
		assertEquals(48, lKeyFile.length());

		FileValidator lValidator = new FileValidator();
		String lEncoded = lValidator.encodeStream(new FileInputStream(lKeyFile), new ByteArrayInputStream("message".getBytes()));
		// The encoded text is fed back as bytes, so encodeStream must return text that
		// decodeStream accepts as input.
		assertEquals("message", lValidator.decodeStream(new FileInputStream(lKeyFile), new ByteArrayInputStream(lEncoded.getBytes())));
		// A key loaded by path and a key loaded from a stream must compare equal.
		assertEquals(lProvider.loadKey(lKeyFile.getPath()), lProvider.loadKeyFromStream(new FileInputStream(lKeyFile)));

		try {
			// "0102" read as hex is two bytes, too short for a triple DES key. The failure is
			// wrapped with a fixed message.
			lValidator.decodeStream(new ByteArrayInputStream("0102".getBytes()), new ByteArrayInputStream(lEncoded.getBytes()));
			fail("bad key taken");
		} catch (ValidationException lEx) {
			assertEquals("Trouble decoding stream", lEx.getMessage());
		}
	}

	@Test
	public void mainComparesMessagesWithKeyPairFiles() throws Exception {
		String lKey = KeyHelper.byteArrayToHexString(new DESedeProvider().generateKey().getEncoded());
		// Both files get the same key, so the output main writes can be decoded below with
		// public.key.
		KeyHelper.writeKeyToFile(new File(mFolder.getRoot(), "private.key").getPath(), KeyHelper.hexStringToByteArray(lKey));
		KeyHelper.writeKeyToFile(new File(mFolder.getRoot(), "public.key").getPath(), KeyHelper.hexStringToByteArray(lKey));
		String lOutput = MainRunner.run(mFolder.getRoot(), DESedeProvider.class.getName());
		assertTrue(lOutput, lOutput.trim().endsWith("messages compared ok!"));
		String lDecoded = new FileValidator().decodeStream(new FileInputStream(new File(mFolder.getRoot(), "public.key")),
				new FileInputStream(new File(mFolder.getRoot(), "fromapp.txt")));
		// The decoded file must begin with the sample sentence and be longer than 32 * 1024
		// characters.
		assertTrue(lDecoded.startsWith("Every good boy does fine.") && lDecoded.length() > 32 * 1024);
	}
}
