package jcs.xml;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import jcs.util.StringUtil;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DomTree is a collection of utilities for manipulating a 
 * <code>org.w3c.dom.Document</code>.
 */
public class DomTree	{

	/**
	 * Default constructor
	 */
	private DomTree() {}

	/**
	 * Creates an element and appends it to the given node.
	 */
	public static Element appendChild(
		Document doc,	// the document containing newNodeName 
		Node node, // the parent of the new element
		String newNodeName // the tag of the new element
	) {
		// doc must be the owner document of node, or the DOM raises WRONG_DOCUMENT_ERR on append.
		Element newElement = doc.createElement(newNodeName);
		node.appendChild(newElement);
		return newElement;
	}

	/**
	 * Creates an element, adds text, and appends it to a parent.
	 */
	public static Element appendChild(
		Document doc,	// the document containing newNodeName 
		Node node, // the parent of the new element
		String newNodeName, // the tag of the new element
		String text, // the data portion of the new element
		boolean inCDATA // true if newNodeName should be in CDATA format.
	) {
		Element newElement = doc.createElement(newNodeName);
		node.appendChild(newElement);

		// inCDATA chooses a CDATA section instead of a text node for the same string.
		if (inCDATA)
			newElement.appendChild(doc.createCDATASection(text));
		else
			newElement.appendChild(doc.createTextNode(text));
		return newElement;
	}

	/**
	 * Verify that a document contains a usable xml tree.
	 */
	public static Document checker(
		Document doc,
		String expectedTop
	) throws Exception {

		// Returns null for a document without a root element. Throws when the root's name differs
		// from expectedTop, and the comparison is case-sensitive.
		Node topElement = doc.getDocumentElement();

		if (topElement == null)
			return null;

		if (topElement.getNodeType() == Node.TEXT_NODE) {
			if (StringUtil.isNothing(topElement.getNodeValue()))
				return null;
		}


		String topNodeName = topElement.getNodeName();
		if (!topNodeName.equals(expectedTop)) {
			throw new Exception("Unexpected ("+topNodeName+")");
		}
		return doc;
	}
	
	/**
	 * doc2String
	 */
	public static String doc2String(Document doc) throws Exception {

		try
		{	
			ByteArrayOutputStream boa = new ByteArrayOutputStream();
			// The output declares UTF-8 and is indented, since the third argument is true.
			OutputFormat					format = new OutputFormat(doc, "UTF-8", true);
			XMLSerializer					ser = new XMLSerializer(boa, format);
			ser.asDOMSerializer().serialize(doc);

			// The bytes are converted back to a String with the UTF-8 that they were written in.
			return boa.toString("UTF-8");
		} catch (Exception e)
		{
			// Any failure is rethrown as a plain Exception carrying only the original message.
			throw new Exception("** Document output error"+e.getMessage());
		}
	}

	/**
	 * findNode
	 */
	public static Node findNode(Node parent, String nodeName) {
	  return findNode(parent, nodeName, 0);
	}

	/**
	 * findNode.  Returns the child with the given name at the given (zero based) occurrence.
	 */
	public static Node findNode(Node parent, String nodeName, int occurrence) {

		if (parent == null || !parent.hasChildNodes()) {
			return null;
		}

		// Starts at -1 so that the first match counts as occurrence 0. findNode(p, "item", 1)
		// returns the second direct child named "item". Only direct children are searched.
		int             iOccurrence = -1;
		NodeList        nodes = parent.getChildNodes();
		int             nNodes = nodes.getLength();

		for (int i = 0;  i < nNodes; i++) {
			String childName = nodes.item(i).getNodeName();

			if (childName == null) {
				continue;
			}

			if (childName.equals(nodeName)) {
				iOccurrence += 1;
			} else {
				continue;
			}

			if (iOccurrence == occurrence) {
				return nodes.item(i);
			}
		}

		return null;
	}

	/**
	 * getAttribute
	 */
	public static String getAttribute(Node thisNode, String attributeName) {

		if (thisNode == null) {
			return "";
		}

		NamedNodeMap attribs = thisNode.getAttributes();

		// "" is returned for a null node, a node with no attributes, or a missing attribute, so
		// absent and empty values look the same.
		if (attribs == null || (attribs != null && attribs.getLength() == 0)) {
			return "";
		}

		Node attribValue = attribs.getNamedItem(attributeName);

		if (attribValue == null)
			return "";
		else
			return attribValue.getNodeValue();
	}

	/**
	 * Returns the value of the first text or CDATA child, or "" if there is none.
	 */
	public static String getText(Node thisNode) {

		Node item = getTextNode(thisNode);

		if (item == null)
			return "";
		// Only the first text or CDATA child is read, so text after a child element is not
		// included.
		if (item.getNodeName().equals("#text"))
			return item.getNodeValue();
		else if (item.getNodeName().equals("#cdata-section"))
			return item.getNodeValue();
		else
			return "";
	}

	/**
	 * Returns the first text or CDATA child of the node, or null if there is none.
	 */
	public static Node getTextNode(Node thisNode) {

		if (thisNode == null) {
			return null;
		}

		NodeList list = thisNode.getChildNodes();
		int			nNodes = list.getLength();

		for (int i=0; i<nNodes; i++) {

			Node item = list.item(i);

			String nodeName = item.getNodeName();

			// "#text" and "#cdata-section" are the DOM node names for text and CDATA nodes. A
			// whitespace-only text node also qualifies.
			if ((nodeName.equals("#text") || nodeName.equals("#cdata-section"))) {
				return item;
			}
		}
		return null;
	}
	 
	/**
	 * Creates a new, empty, non-validating document.
	 */
	public static Document newDocument() throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		factory.setNamespaceAware(false);
		factory.setValidating(false);

		return factory.newDocumentBuilder().newDocument();
	}

	/**
	 * nextGivenChild.  Will return the index of the first node in a nodeList having one of the given node names.
	 */
	public static int nextGivenChild(NodeList nodes, int startIndex, String namesInList) {

		for (int i = startIndex; i < nodes.getLength(); i++) {
			// namesInList holds whole names separated by spaces, e.g. "title author". startIndex is
			// inclusive, and -1 means no match.
			if ((" " + namesInList + " ").indexOf(" " + nodes.item(i).getNodeName() + " ") != -1)
				return i;
		}	   
		return -1;
	}

	/**
	 * nextNonWhiteSpace.  Will return the index of the first non-white space character node in a nodeList
	 */
	public static int nextNonWhiteSpace(NodeList nodes, int startIndex) {

		for (int i = startIndex; i < nodes.getLength(); i++) {
			// Element nodes have a null node value, so they are skipped like whitespace. Only
			// nodes with a non-blank value are returned.
			if (! StringUtil.isNothing(nodes.item(i).getNodeValue()))
				return i;
		}	   
		return -1;
	}

	/**
	 * Sets an attribute on the given element.
	 */
	public static void setAttribute(Element element, String name, String value) {
		element.setAttribute(name, value);
	}

	/**
	 * setText
	 */
	public static Node setText(Document doc, Node thisNode, String s) {

		if (thisNode == null) {
			return null;
		}

		Node node = getTextNode(thisNode);

		// The first text or CDATA child is replaced, so a CDATA child becomes a plain text node.
		// A node with no such child gets a new one.
		if (node == null)
			thisNode.appendChild(doc.createTextNode(s));
		else
			thisNode.replaceChild(doc.createTextNode(s), node);

		return thisNode;
	}

	/**
	 * topNode.  Check the document and return a reference to the top element searching for 
	 * the given String.
	 */
	public static Node topNode(Document doc, String topString) throws Exception {

		// Follows the checker's rules, so a root element with another name throws.
		return checker(doc, topString).getDocumentElement();
	}

}
