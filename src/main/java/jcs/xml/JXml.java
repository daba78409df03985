package jcs.xml;

import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * JXml parses xml text into a document.
 * <p>
 * <pre>
 * JXml xml = new JXml(xmlText);
 * 
 * Document		doc = xml.parse(); // handles default settings 
 * Element		topTag = doc.getDocumentElement(); // gets top element
 * </pre>
 */
public class JXml implements Serializable {

	/**
	 * The xml document to be parsed.
	 */
	protected String xmlText = null;

	/**
	 * The constructor takes the whole xml file as a single argument.
	 */
	public JXml(String pXmlText) {
		
		// xmlText is the only state, so serialization carries just the text.
		this.xmlText = pXmlText;
	}
	/**
	 * Parse runs the xml text through a document builder and returns the result as a document.
	 * <p>
	 * <b>Parse options set internally:</b><br>
	 * class:    <code>DocumentBuilderFactory</code><br>
	 * methods:  <code>
	 * setValidating(false);<br>
	 * setNamespaceAware(false);<br>
	 * setIgnoringComments(true);<br>
	 * setIgnoringElementContentWhitespace(true);<br>
	 * setExpandEntityReferences(false);<br>
	 * setCoalescing(false);<br></code>
	 */
	public Document parse() throws Exception {

		// Delegates with true, and the flag has no effect.
		return parse(true);
	}

	/**
	 * parse() with option parameter.  The parameter, expandEntityReferences, is not used;
	 * this does the same as parse().
	 * <p>
	 * External entities are passed to {@link #resolveExternal(String, String)}.
	 */
	public Document parse(boolean expandEntityReferences) throws Exception {
	
		Document returnVal = null;
		
		try	{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			factory.setValidating(false);
			factory.setNamespaceAware(false);
			factory.setIgnoringComments(true);
			// Under JAXP this option takes effect only in validating mode, which is switched off
			// here.
			factory.setIgnoringElementContentWhitespace(true);

			// Entity references stay as EntityReference nodes instead of being replaced by their
			// content.
			factory.setExpandEntityReferences(false);
			factory.setCoalescing(false);
		
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// The resolver receives this instance so that external entities reach resolveExternal,
			// which subclasses can override.
			ServerEntityResolver resolver = new ServerEntityResolver(this);
			
			builder.setEntityResolver(resolver);
			
			ErrorHandler eh = new ErrorHandler();
			
			builder.setErrorHandler(eh);

			// The text is read as the characters it holds, whatever encoding it declares.
			returnVal = builder.parse(new InputSource(new StringReader(xmlText)));

		} catch (Exception e) {
			// Every failure, including the SAXException from resolveExternal, is rethrown as a
			// plain Exception with only its message.
			throw new Exception("Class JXml:  Parsing error "+"\n"+e.getMessage());
		}

		return returnVal;
	}
	/**
	* resolveExternal is called when the builder encounters an external entity.
	* The default rejects every external entity with a SAXException; subclasses
	* may override it to resolve the identifiers.
	*/
	public String resolveExternal(String pPublicID, String pSystemID) throws SAXException {

		// By default every external entity is refused, so parsing fails on the first one.
		throw new SAXException(
			"JXml - Unknown external entity name "+"\n"+
			"t publicID is ("+pPublicID+") systemID is ("+pSystemID+")");	
	}

	public String toString() {return this.xmlText;}
}
