package jcs.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * ServerEntityResolver hands each external entity to the JXml being parsed.
 * The text returned by {@link JXml#resolveExternal(String, String)} is what
 * the parser reads; a SAXException from it fails the parse.
 */
public class ServerEntityResolver implements EntityResolver {

	/**
	 * The document whose resolveExternal answers the entities.
	 */
	private JXml xml = null;

	public ServerEntityResolver(JXml pXml) {
		this.xml = pXml;
	}

	public InputSource resolveEntity(String pPublicID, String pSystemID) throws SAXException {
		return new InputSource(new StringReader(xml.resolveExternal(pPublicID, pSystemID)));
	}
}
