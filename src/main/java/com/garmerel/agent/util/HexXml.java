package com.garmerel.agent.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Hex conversion and XML parsing helpers.
 */
public class HexXml {

	/**
	 * Translates supplied hex string to byte array copy.
	 * 
	 * @param hexString
	 *            to be translated
	 * @return byte array copy
	 */
	public static byte[] hexToBytes(String hexString) {
		byte[] retval = null;

		if (hexString == null || 0 == hexString.length()) {
			throw new RuntimeException("null args");
		}

		String hex = hexString;
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}

		retval = DatatypeConverter.parseHexBinary(hex);
		return retval;
	}

	/**
	 * Translates supplied raw data block to string value.
	 * 
	 * @param data
	 *            to be translated
	 * @return String copy
	 */
	public static String bytesToHex(byte[] data) {
		String retval = null;
		if (data == null || 0 == data.length) {
			throw new RuntimeException("null args");
		}

		retval = DatatypeConverter.printHexBinary(data);
		return retval;
	}

	/**
	 * Encodes the length of the data in 4-byte words as a byte array of at
	 * most 4 bytes.
	 * 
	 * @param data
	 *            byte array representing target data.
	 * @param startPos
	 *            not used
	 * @param asSfxImage
	 *            not used
	 * @return byte array containing produced value
	 */
	public static byte[] encodeLengthPrefix(byte[] data, int startPos, boolean asSfxImage) {
		int lengthToUse = data.length / 4;

		String lenValue = Integer.toHexString(lengthToUse);

		byte[] retval = hexToBytes(lenValue);

		if (retval.length > 4) {
			throw new RuntimeException("result is too long " + retval.length);
		}
		return retval;
	}

	/**
	 * Parses XML document from passed input stream.
	 * 
	 * @param is
	 *            input stream from which to parse document
	 * @param schemaFilePath
	 *            system id to set on the source, which is then validated; null for none
	 * @return XML document object
	 */
	public static Document parseDocument(InputStream is, String schemaFilePath) {
		Document retval = null;

		// setup
		InputSource iSource = new InputSource(is);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		boolean validate = true;
		if (schemaFilePath == null) {
			validate = false;
		} else {
			iSource.setSystemId(schemaFilePath);
		}

		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setValidating(validate);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new XmlErrorHandler());
			retval = builder.parse(iSource);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("parser exception", e);
		} catch (SAXException e) {
			throw new RuntimeException("parse sax exception  " + e);
		} catch (IOException e) {
			throw new RuntimeException("parse io exception " + e);
		}

		return retval;
	}

	/**
	 * Parses XML document from passed input stream.
	 * 
	 * @param is
	 *            input stream from which to parse document
	 * @param schemaFilePath
	 *            not used; the document is parsed without a system id
	 * @return XML document object
	 */
	public static Document parseDocumentStream(InputStream is, String schemaFilePath) {
		Document retval = null;

		DataInputStream dis = new DataInputStream(is);
		retval = parseDocument(dis, null);

		return retval;
	}

	/**
	 * Parses XML document from passed data block.
	 * 
	 * @param fileData
	 *            byte array to be parsed
	 * @param schemaFilePath
	 *            not used; the document is parsed without a system id
	 * @return XML document object
	 */
	public static Document parseDocumentBytes(byte[] fileData, String schemaFilePath) {
		Document retval = null;

		ByteArrayInputStream bais = new ByteArrayInputStream(fileData);
		retval = parseDocument(bais, null);

		return retval;
	}
}
