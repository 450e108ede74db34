package com.garmerel.agent.util;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Some object to write out in the form of XML. Objects, that implement this
 * interface thus support their own custom XML serialization.
 */
public interface XmlWritable {
	void write(ContentHandler receiver) throws SAXException;
}
