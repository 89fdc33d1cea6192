/*
 * Tests EncryptedPassword digests and its settings. Main, run in a child JVM, must print two equal
 * digests. The constructors take settings from a properties file or from a Properties object, and
 * must reject an unknown provider, digest method or provider class, or a missing file, each with
 * an exact message.
 */
package com.renrevik.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptedPasswordTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void mainPrintsTwoEqualDigests() throws Exception {
		String lDigest = "v1_1.AAF4C61DDCC5E8A2DABEDE0F3B482CD9AEA9434D";
		// Carriage returns are removed so the newline-separated expectation matches whatever line
		// separator the child prints.
		assertEquals("foo:45:" + lDigest + ":\nbar:45:" + lDigest + ":\nfoo equals bar",
				MainRunner.run(mFolder.getRoot(), EncryptedPassword.class.getName()).trim().replace("\r", ""));
	}

	@Test
	public void takesSettingsFromFileOrProperties() throws Exception {
		File lFile = mFolder.newFile("crypto.properties");
		Files.write(lFile.toPath(), "crypto.digestmethod=MD5\n".getBytes());
		// With only crypto.digestmethod set to MD5, the result still has the v1_1. prefix,
		// followed by 32 upper-case hex digits.
		assertEquals("v1_1.5D41402ABC4B2A76B9719D911017C592", new EncryptedPassword(lFile.getPath()).digest("hello"));

		// Each bad setting is passed alone, so the other keys use their defaults. The digest
		// message shows SUN as the provider used when none is named.
		assertError("Provider named 'NONE' not found", "crypto.providername", "NONE");
		assertError("Message digest method 'NONE' is not available from the provider named 'SUN'",
				"crypto.digestmethod", "NONE");
		assertError("Provider class named 'no.such.Provider' not found", "crypto.providerclassname", "no.such.Provider");
		try {
			new EncryptedPassword(new File(mFolder.getRoot(), "missing.properties").getPath());
			fail("missing file taken");
		} catch (Exception lEx) {
			// The expected message quotes the path as File.toString renders it.
			assertEquals("Encrypted Password properties file '" + new File(mFolder.getRoot(), "missing.properties")
					+ "' not found", lEx.getMessage());
		}
	}

	/**
	 * Builds Properties holding a single key and expects the constructor to throw exactly the
	 * given message. Any Exception type is accepted.
	 */
	private void assertError(String pMessage, String pKey, String pValue) {
		Properties lProps = new Properties();
		lProps.setProperty(pKey, pValue);
		try {
			new EncryptedPassword(lProps);
			fail(pKey + "=" + pValue + " taken");
		} catch (Exception lEx) {
			assertEquals(pMessage, lEx.getMessage());
		}
	}
}
