package com.renrevik.crypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
              * This class will encode or decode XML documents by encrypting or decrypting 
              * all text found within tags that end in "password".
 */
public class EncodeDecode implements Serializable {
    private static final long serialVersionUID = 1L;
	transient StringCryptography mStringCryptography = new StringCryptography();

	// encrypts or decrypts the text children of the element, depending on the flag encrypt

    private final String setPasswordValue (Node elem, boolean encrypt)
	{
		if ((elem != null) && elem.hasChildNodes()) {
			// This check helps not to get tripped by empty
			// elements.

			for (Node kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
				if (kid.getNodeType() == Node.TEXT_NODE) {
					String value = kid.getNodeValue();
					try {
					if (value !=null)
					{
						if (encrypt){
					        value= mStringCryptography.encrypt(value);
						}
						else{
							value=mStringCryptography.decrypt(value);
						}	
					}
					} catch (Exception e) {
					   e.printStackTrace();
						return "";
					}
					kid.setNodeValue(value);
				}
			}
		}
		
		return "";
	}

	private void writeEncryptPassword (Node node, int indent, boolean encrypt)
	{
	    String nodeName = node.getNodeName();
		if ((nodeName != null) && nodeName.endsWith("password")){
			setPasswordValue(node,encrypt);
		}

	    NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); ++i) {
	    	Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				writeEncryptPassword(child, indent + 2, encrypt);
			}
	    }
	}

    /**
     * Saves the File to the <i>passed in</i> target.
     */
	public void saveDocument(String fileName,Document doc)throws Exception  {
		File xmlOutputFile = new File(fileName);
		if (xmlOutputFile.isDirectory()) {
			throw new Exception("file " + fileName + "is a directory");
		}
		if (xmlOutputFile.exists() && !xmlOutputFile.canWrite()) {
			throw new Exception("file " + fileName + "is readonly");
		}
		try (FileOutputStream fos = new FileOutputStream(xmlOutputFile)) {
			
			// write xml doc to the file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(fos);
			transformer.transform(source, result);
		}


	}
    /**
     * Parse the passed in filename
     * @param String filename
     * @return Document
     * @exception Exception on file not found etc. 
     */
    public Document parseFile (String fileName)throws Exception {
	    Document doc = null;
    		    
   		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
   		docBuilderFactory.setIgnoringElementContentWhitespace(true);
   		// do not resolve external entities
   		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
   		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	
   		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();            
    	
   		File sourceFile = new File(fileName);             
   		doc = docBuilder.parse(sourceFile);
    			        
	    return doc;
    		       	          
    }
    
    private Document parseString(String xml)throws Exception {
	    Document doc = null;
    		    
   		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	 	docBuilderFactory.setIgnoringElementContentWhitespace(true);
   		// do not resolve external entities
   		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
   		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	
   		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();            
    	
   		InputSource source= new InputSource(new ByteArrayInputStream(xml.getBytes()));
    				
   		doc = docBuilder.parse(source);
	    return doc;
    		       	          
    }
    
    /**
     * Decrypt the password elements of a String that is in XML format
     * @param String xml
     * @return String the decoded string
     */
    public String decodeXML(String xml){
    	Document inputDocument = null;
    	Document decodedDocument = null;
    	String decodedString= null;
    	
    	try{
	    	inputDocument = this.parseString(xml);
	    	decodedDocument = this.decodeDocument(inputDocument);
			decodedString = xmlToString(decodedDocument);
    	}
    	catch(Exception e){
    		throw new RuntimeException("Unable to decodeXML from string");
    	}
    	
    	
        return decodedString;
    	
    }
    
    /**
     * Decodes all the password elements in the document
     * @param Document doc
     * @return Document
     */
	public Document decodeDocument(Document doc){
		    	
    	writeEncryptPassword(doc.getDocumentElement(), 0, false);
		
    	
    	return doc;
		
	}
    
    /**
     * Encrypt all the password elements in the document
     * @param Document doc
     * @return Document
     */
	public Document encodeDocument(Document doc){
		    	
    	writeEncryptPassword(doc.getDocumentElement(), 0, true);
				
    	return doc;
		
	}

	/**
	 * Decrypts the string passed in.
	 * @param String toDecode
	 * @return String
	 */
	public String decode(String toDecode){
		String decoded;
		try{
			decoded = mStringCryptography.decrypt(toDecode);
		}
		catch(Exception e ){
			decoded= toDecode;
		}
		
        return decoded;
		
	}
/**
 * Encrypts the string passed in.
 * @param String toEncode
 * @return String
 */
	public String encode(String toEncode){
		String encoded;
		try{
			encoded = mStringCryptography.encrypt(toEncode);
		}
		catch(Exception e ){
			encoded= toEncode;
		}
		
        return encoded;
		
	}

/**
 * Returns the Document in XML format as a String 
 */
	private String xmlToString(Node node) {
		 
		try {    
		    Source source = new DOMSource(node);
		    StringWriter stringWriter = new StringWriter();
		    Result result = new StreamResult(stringWriter);
		    TransformerFactory factory = TransformerFactory.newInstance();
		    Transformer transformer = factory.newTransformer();
		    transformer.transform(source, result);
			return stringWriter.getBuffer().toString();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		
		
		
		return null;
		}

    public static void main(String[] args) {
    	String srcFileName = null;
    	String destFileName = null;
    	boolean encrypt = true;// true if encrypting false=decrypting
    	
    	if (args.length >= 2){
    		srcFileName= args[0];
    		destFileName= args[1];
    	}
    	else{
    		System.out.println("usage: encrypt srcFileName destFileName");
    		System.exit(0);
    	}
    	
    	
    	    	
    	File f = new File(srcFileName);    
    	if (f.exists() && f.isFile()){
    		Document doc = null;
    		EncodeDecode encodeDecode = new EncodeDecode();
    		try{
    			doc = encodeDecode.parseFile(srcFileName);            		
				if (encrypt){
					doc= encodeDecode.encodeDocument(doc);
				}
				else{
					doc = encodeDecode.decodeDocument(doc);
				}
						
				encodeDecode.saveDocument(destFileName,doc);
    			    		
    		}
    	    catch(Exception e){
    	        	e.printStackTrace();
    	    }    	
    		
    	}
    	else{
    		System.out.println("File " + srcFileName + " does not exists or is a directory");
    	}
    }
}
