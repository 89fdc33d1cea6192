/*
 * Tests EncodeDecode, which rewrites an XML file so the password and adminpassword elements hold
 * encoded text while the other elements keep their values. The first test runs the main class in a
 * child JVM over files in a temporary folder, then decodes what it wrote. The second calls
 * parseFile, encodeDocument, saveDocument and decodeXML directly, and checks encode and decode on
 * plain strings.
 */
package com.renrevik.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class EncodeDecodeTest {

	/**
	 * The fixture has two secret elements, one of them nested, and two plain elements that must
	 * pass through unchanged.
	 */
	private static final String XML = "<config><user>bob</user><password>s3cret</password>"
			+ "<db><adminpassword>root!</adminpassword><url>jdbc:x</url></db></config>";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void mainEncryptsPasswordElementsOrReportsMissingSource() throws Exception {
		File lSource = mFolder.newFile("in.xml");
		File lDest = new File(mFolder.getRoot(), "out.xml");
		Files.write(lSource.toPath(), XML.getBytes());
		// The temporary folder is the child's working directory, so the relative names in.xml and
		// out.xml resolve there.
		MainRunner.run(mFolder.getRoot(), EncodeDecode.class.getName(), "in.xml", "out.xml");

		EncodeDecode lEncodeDecode = new EncodeDecode();
		Document lDoc = lEncodeDecode.parseFile(lDest.getPath());
		String lPassword = lDoc.getElementsByTagName("password").item(0).getTextContent();
		String lAdminPassword = lDoc.getElementsByTagName("adminpassword").item(0).getTextContent();
		assertEquals("s3cret", lEncodeDecode.decode(lPassword));
		assertEquals("root!", lEncodeDecode.decode(lAdminPassword));
		assertEquals("bob", lDoc.getElementsByTagName("user").item(0).getTextContent());
		assertEquals("jdbc:x", lDoc.getElementsByTagName("url").item(0).getTextContent());

		// A missing source name must make main print an error instead of writing output. The
		// message is compared after trimming.
		String lOutput = MainRunner.run(mFolder.getRoot(), EncodeDecode.class.getName(), "nope.xml", "out.xml");
		assertEquals("File nope.xml does not exists or is a directory", lOutput.trim());
	}

	@Test
	public void encodesAndDecodesDocumentsAndStrings() throws Exception {
		EncodeDecode lEncodeDecode = new EncodeDecode();
		File lFile = mFolder.newFile("doc.xml");
		Files.write(lFile.toPath(), XML.getBytes());
		Document lDoc = lEncodeDecode.encodeDocument(lEncodeDecode.parseFile(lFile.getPath()));
		// The process's open descriptors listed under /proc/self/fd are counted before saving, so
		// a stream that saveDocument leaves open would raise the count.
		int lOpenFiles = new File("/proc/self/fd").list().length;
		lEncodeDecode.saveDocument(lFile.getPath(), lDoc);
		assertTrue("file left open", new File("/proc/self/fd").list().length <= lOpenFiles);
		String lEncoded = new String(Files.readAllBytes(lFile.toPath()));
		assertFalse(lEncoded, lEncoded.contains("s3cret"));
		// decodeXML must restore the original text. endsWith allows for anything the serializer
		// writes before the root element.
		assertTrue(lEncodeDecode.decodeXML(lEncoded).endsWith(XML));

		// Decoding text that was never encoded returns it unchanged.
		assertEquals("plain", lEncodeDecode.decode("plain"));
		assertEquals("plain", lEncodeDecode.decode(lEncodeDecode.encode("plain")));
	}
}
