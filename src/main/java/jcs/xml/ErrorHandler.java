package jcs.xml;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * ErrorHandler makes errors and fatal errors fail the parse; a warning does not stop it.
 */
public class ErrorHandler implements org.xml.sax.ErrorHandler {

	public void warning(SAXParseException e) {
	}

	public void error(SAXParseException e) throws SAXException {
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
