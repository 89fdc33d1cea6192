/*
 * Tests RSAProvider. Main, run in a child JVM, writes private.key and public.key into the working
 * folder. A long message encoded with the private key must decode with the public key, and
 * decoding with an unrelated public key must fail.
 */
package com.renrevik.crypto.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.renrevik.crypto.MainRunner;
import com.renrevik.crypto.util.KeyHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyPairGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RSAProviderTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void mainWritesKeyPairThatEncodesAndDecodesStreams() throws Exception {
		String lOutput = MainRunner.run(mFolder.getRoot(), RSAProvider.class.getName());
		// MainRunner ignores the exit status, so problems can only be caught by scanning the
		// printed output for warning or exception text.
		assertFalse(lOutput, lOutput.contains("WARN") || lOutput.contains("should equal") || lOutput.contains("Exception"));

		RSAProvider lProvider = new RSAProvider();
		File lPrivate = new File(mFolder.getRoot(), "private.key");
		File lPublic = new File(mFolder.getRoot(), "public.key");
		// 400 repeats of a 25-character sentence give 10000 characters, far more than one RSA
		// block holds.
		String lMessage = "Every good boy does fine.".repeat(400);
		String lEncoded = lProvider.encodeStream(new FileInputStream(lPrivate), new ByteArrayInputStream(lMessage.getBytes()));
		assertEquals(lMessage, lProvider.decodeStream(new FileInputStream(lPublic), new ByteArrayInputStream(lEncoded.getBytes())));

		KeyPairGenerator lGenerator = KeyPairGenerator.getInstance("RSA");
		lGenerator.initialize(1024);
		// The wrong key is a fresh 1024-bit public key written as hex text, the same form the key
		// files use.
		String lWrongKey = KeyHelper.byteArrayToHexString(lGenerator.generateKeyPair().getPublic().getEncoded());
		try {
			lProvider.decodeStream(new ByteArrayInputStream(lWrongKey.getBytes()), new ByteArrayInputStream(lEncoded.getBytes()));
			fail("wrong key taken");
		} catch (ValidationException lEx) {
			assertEquals("Trouble decoding stream", lEx.getMessage());
		}
	}
}
