package com.garmerel.agent.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Logs warnings; errors and fatal errors stop the parse.
 */
public class XmlErrorHandler implements ErrorHandler {

	private static final Log log = LogFactory.getLog(XmlErrorHandler.class);

	public XmlErrorHandler() {
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		log.warn("XML warning at line " + exception.getLineNumber() + ": " + exception.getMessage());
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		throw exception;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
