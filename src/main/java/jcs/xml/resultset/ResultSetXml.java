/*
 * Holds a database result set as XML text and reads or changes single cells by 0-based row and
 * column index or by column name. Each read or write parses the held text into a DOM and walks
 * ResultSet, then ResultSetData, then Row, then Column, with DomTree.nextGivenChild so that only
 * children with the wanted name are counted. A column whose null attribute is "true" reads as Java
 * null. setColumn stores the edited DOM back into xmlText, so later reads see the new value.
 * resolveExternal returns the DTD below as inline text, and the row data can also be copied into a
 * ResultSetVector.
 */
package jcs.xml.resultset;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Vector;

import jcs.xml.DomTree;
import jcs.xml.JXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** <code>
 * XML view of a database result set. Row and column indexes start with 0.
 * </code>
 */
public class ResultSetXml extends JXml implements Serializable
{
    // ********************** Data *************************************

    public   static final String  DTD_NAME   = "resultset.dtd";

    /**
     * Separators used to lay out the DTD text: a single newline ends a declaration, and a double
     * newline leaves a blank line between groups.
     */
    private static final String  LINE_FEED    = "\n";    // could use System.getProperty("line.separator")
    private static final String  LINE_FEED2   = "\n\n";

    /**
     * Entry k is a newline followed by 3*k spaces, for k from 0 to 3, so INDENT[1] starts a line
     * indented by three spaces inside the DTD comments and attribute lists.
     */
    private static final String[] INDENT      = {LINE_FEED, "\n   ", "\n      ", "\n         "};

    // The following string describes the format of the XML to DTD format
    // provided to the vector (ResultSetVector) that contains the DB query results.

    public static final String DTD           =
            "<!ELEMENT ResultSet (ResultSetMetaData , ResultSetData)> "                                                   + LINE_FEED  +
            "<!-- "                                                                                                       + INDENT[1]  +
            "A result set is a description of the Columns (ResultSetMetaData) "                                            + INDENT[1]  +
            "followed by 0 or more Rows (ResultSetData). "                                                                + INDENT[1]  +
            "Each Row contains the same number of Columns as were specified "                                              +
            "in the ResultSetMetaData."                                                                                   + INDENT[1]  +
            "-->"                                                                                                         + LINE_FEED2 +

            "<!ELEMENT ResultSetMetaData (ColumnMetaData)+> "                                                             + LINE_FEED  +
            INDENT[1] + "<!-- "                                                                                           + INDENT[1]  +
            "ResultSetMetaData describes each column of the result set. "                                                  + INDENT[1]  +
            "There must be at least 1 column. "                                                                           + INDENT[1]  +
            "The number of columns may be provided as the getColumnCount "                                                +
            "attribute (an integer), or can be calculated "                                                               + INDENT[1]  +
            "by iterating over the ColumnMetaData elements."                                                              + INDENT[1]  +
            "-->"                                                                                                         + LINE_FEED2 +

            "<!ATTLIST ResultSetMetaData getColumnCount CDATA #IMPLIED> "                                                + LINE_FEED  +
            INDENT[1] + "<!-- "                                                                                           + INDENT[1]  +
            "Each column in the result set must have getColumnType  "                                                     +
            "(a constant from java.sql.Types). "                                                                          + INDENT[1]  +
            "Other attributes are optional. "                                                                             + INDENT[1]  +
            "-->"                                                                                                         + LINE_FEED2 +

            "<!ELEMENT ColumnMetaData  EMPTY> "                                                                           + LINE_FEED  +

            "<!ATTLIST ColumnMetaData "                                                                                   + INDENT[1]  +
            "getCatalogName CDATA #IMPLIED "                                                                              + INDENT[1]  +
            "getColumnDisplaySize CDATA #IMPLIED "                                                                        + INDENT[1]  +
            "getColumnLabel CDATA #IMPLIED "                                                                              + INDENT[1]  +
            "getColumnName CDATA #IMPLIED"                                                                                + INDENT[1]  +
            "getColumnType CDATA #REQUIRED "                                                                              + INDENT[1]  +
            "getColumnTypeName CDATA #IMPLIED "                                                                           + INDENT[1]  +
            "getPrecision CDATA #IMPLIED "                                                                                + INDENT[1]  +
            "getScale CDATA #IMPLIED "                                                                                    + INDENT[1]  +
            "getSchemaName CDATA #IMPLIED "                                                                               + INDENT[1]  +
            "getTablename CDATA #IMPLIED "                                                                                + INDENT[1]  +
            "isAutoIncrement (true|false) #IMPLIED "                                                                      + INDENT[1]  +
            "isCaseSensitive (true|false) #IMPLIED "                                                                      + INDENT[1]  +
            "isCurrency (true|false) #IMPLIED "                                                                           + INDENT[1]  +
            "isDefinitelyWritable (true|false) #IMPLIED "                                                                 + INDENT[1]  +
            "isNullable (true|false) #IMPLIED "                                                                           + INDENT[1]  +
            "isReadOnly (true|false) #IMPLIED "                                                                           + INDENT[1]  +
            "isSearchable (true|false) #IMPLIED "                                                                         + INDENT[1]  +
            "isSigned (true|false) #IMPLIED "                                                                             + INDENT[1]  +
            "isWritable (true|false) #IMPLIED"                                                                            + INDENT[1]  +
            "> "                                                                                                          + LINE_FEED  +

            INDENT[1] + "<!--  "                                                                                          + INDENT[1]  +
            "The number of columns should be the same in each row,  "                                                     + INDENT[1]  +
            "and should be the same as the number of columns indicated "                                                  +
            "in the ResultSetMetaData. "                                                                                  + INDENT[1]  +
            "There must be at least 1 column.  "                                                                          + INDENT[1]  +
            "-->  "                                                                                                       + LINE_FEED2 +

            "<!ELEMENT ResultSetData (Row)*> "                                                                            + LINE_FEED  +
            "<!ELEMENT Row (Column)+> "                                                                                   + LINE_FEED  +

            "<!ELEMENT Column (#PCDATA)> "                                                                                + LINE_FEED  +
            INDENT[1]  + "<!--  "                                                                                         + INDENT[1]  +
            "If a column's value is null, " +
            "the 'null' attribute should be set to true. "                                                                + INDENT[1]  +
            "In this case, any value specified is ignored. "                                                              + INDENT[1]  +
            "Other column attributes might be appropriate: " +
            "truncated, overflow, underflow, etc. "                                                                       + INDENT[1]  +
            "--> "                                                                                                        + LINE_FEED2 +

            "<!ATTLIST Column "                                                                                           + INDENT[1]  +
            "null (true | false) \"false\"  "                                                                             + INDENT[1]  +
            "name CDATA #IMPLIED "                                                                                        + INDENT[1]  +
            ">"                                                                                                           + LINE_FEED2 ;
            
    // ********************** Constructors/Destructors *****************

    public ResultSetXml (String xml) throws Exception
    {
        // The given text is handed to the base class as the XML to hold, and is then parsed at
        // once, so bad XML fails here and not at the first read.
        super (xml);
        parse (true);
    }
    
    /**
     * Builds the XML from a query and the given options. Unlike the String constructor, this one
     * does not call parse(true) at build time.
     */
    public ResultSetXml (String query, String cdataColumns, String columnNames, String server) throws ClassNotFoundException, SQLException, Exception
    {
        // The string that RX.sql2Xml returns becomes the XML held by the base class.
        super (RX.sql2Xml (query, cdataColumns, columnNames, server));
    }


    // ********************** Methods *********************************************

    public Boolean allString (int column, String key, String value) throws Exception
    {
        // Converts all rows to a ResultSetVector and passes the test to it, so every call parses
        // and copies the whole result set again.
        return toResultSetVector().allString (column, key, value);
    }


    // returns null if the row or column is out of range

    public String getColumn (int row, int column) throws Exception
    {
        // Passing a null name makes the lookup go by index alone.
        return getColumn (row, column, null);
    }

    /**
     * The shared reader for both public getColumn forms. A column of -1 selects by name, and any
     * other value selects by position. A null result comes from an out-of-range row or column, an
     * unknown name, or a cell marked null, and the caller cannot tell these cases apart.
     */
    private String getColumn (int row, int column, String name) throws Exception
    {
        Document doc = parse();

        // Finds the ResultSet element, which all row lookups start from.
        Node top = DomTree.topNode (doc, "ResultSet");

        Node rowNode = getRowNode (row, top);

        // A row index past the last Row, or a negative one, ends the lookup here.
        if (rowNode == null)
            return null;

        Node columnNode = null;

        // With -1 the index test in getColumnNode never matches, because its counter starts at 0,
        // so only the name decides.
        if (column == -1)
            columnNode = getColumnNode (rowNode, -1, name);
        else
            columnNode = getColumnNode (rowNode, column, null);

        if (columnNode == null)
            return null;

        // Turns the cell into a String, or into null when its null attribute is "true".
        return xmlColumn (columnNode);
    }


    /**
     * Looks the cell up by the name attribute of its Column element, not by a header in the
     * metadata.
     */
    public String getColumn (int row, String header) throws Exception
    {
        return getColumn (row, -1, header);
    }


    /**
     * Returns the first Column child that either has the given name attribute or sits at the given
     * position. Only Column children are counted, so whitespace text nodes between them do not
     * move the index. String.equals(null) is false, so a null name leaves the match to the index.
     * Name and index are tested in one expression, so with both given the first match of either
     * one wins.
     */
    private static Node getColumnNode (Node rowNode, int columnIndex, String name)
    {
        // setColumn can pass a null row when the row index is out of range, and this returns null
        // in that case.
        if (rowNode == null)
            return null;

        NodeList list = rowNode.getChildNodes();

        // ii counts the Column elements seen so far, while n is the position in the raw child
        // list. For example, with children [#text, Column, #text, Column], columnIndex 1 returns
        // item(3).
        for (int ii=0, n = DomTree.nextGivenChild (list, 0, "Column"); n != -1; n = DomTree.nextGivenChild (list, n + 1, "Column"), ii++)
            if (DomTree.getAttribute (list.item (n), "name").equals (name) ||
                 columnIndex == ii)
                return list.item (n);

        return null;
    }


    /**
     * Returns the Row element at the given 0-based position among the Row children of
     * ResultSetData, or null when there is no such row or ResultSetData has no children.
     */
    private static Node getRowNode (int rowIndex, Node topNode)
    {
        Node n = DomTree.findNode (topNode, "ResultSetData"); // first node after ResultSetMetaData

        // With no ResultSetData element, or with one that has no rows, every row index is out of
        // range.
        if (n == null || ! n.hasChildNodes())
            return null;

        NodeList list = n.getChildNodes();

        // Only Row elements move ii, so row 0 is the first Row even when text nodes come before
        // it.
        for (int ii=0, m = DomTree.nextGivenChild (list, 0, "Row"); m != -1; m = DomTree.nextGivenChild (list, m + 1, "Row"), ii++)
            if (ii == rowIndex)
                return list.item (m);

        return null;
    }


    /**
     * Gives the parser the built-in DTD in place of fetching the external file. The test
     * lowercases each ID, and DTD_NAME is all lowercase, so a system ID such as "ResultSet.DTD"
     * also matches. It is enough for either ID to contain the name.
     */
    public String resolveExternal (String publicID, String systemID) throws SAXException
    {
        if ((systemID != null && systemID.toLowerCase().indexOf (DTD_NAME) != -1) ||
            (publicID != null && publicID.toLowerCase().indexOf (DTD_NAME) != -1))
            return DTD;

        // Any other external reference stops the parse. The message quotes both IDs and the
        // expected name.
        throw new SAXException ("Invalid external reference for ResultSetXml\n"        +
                "\t publicID is (" + publicID + ") systemID is (" + systemID + ")\n" +
                "\t expected name containing (" + DTD_NAME + ")");
    }


    public void setColumn (int row, int column, String value) throws Exception
    {
        setColumn (row, column, null, value);
    }


    /**
     * The shared writer for both public setColumn forms. The column is chosen in the same way as
     * in getColumn (-1 means by name). Unlike getColumn, a cell that is not found throws an
     * exception here instead of returning null.
     */
    private void setColumn (int row, int column, String name, String value) throws Exception
    {
        Document doc = parse();

        // DomTree.checker is passed the expected root name, ResultSet, and the document it returns
        // is the one edited from here on.
        doc = DomTree.checker (doc, "ResultSet");

        // Here the search starts from the root element, while getColumn uses DomTree.topNode.
        Node top = doc.getDocumentElement();

        Node rowNode = getRowNode (row, top);

        Node columnNode = null;

        if (column == -1)
            columnNode = getColumnNode (rowNode, -1, name);
        else
            columnNode = getColumnNode (rowNode, column, null);

        // Fetches the cell's current value node, so that the replacement can keep the same node
        // type.
        Node valueNode  = DomTree.getTextNode (columnNode);

        // Reached when the row or column is out of range or the name is unknown. A null row gives
        // a null column node here.
        if (columnNode == null)
            throw  new Exception ("ResultSet exception - Specified row and column not found");

        // replace the value with a node of the same kind (text or cdata); an empty column gets a
        // text node, and a column marked null is one no longer
        if (valueNode == null)
            columnNode.appendChild (doc.createTextNode (value));
        else if (valueNode.getNodeName().equals ("#text"))
            columnNode.replaceChild (doc.createTextNode (value), valueNode);
        else if (valueNode.getNodeName().equals ("#cdata-section"))
            columnNode.replaceChild (doc.createCDATASection (value), valueNode);
        ((Element) columnNode).removeAttribute ("null");

        // Saves the edited DOM as the held text. Without this step the change would be lost,
        // because each read parses xmlText again.
        xmlText = DomTree.doc2String (doc);
    }


    /**
     * As with getColumn, header is matched against the Column element's name attribute.
     */
    public void setColumn (int row, String header, String value) throws Exception
    {
        setColumn (row, -1, header, value);
    }


    public Boolean someString (int column, String key, String value) throws Exception
    {
        // Like allString, this builds a fresh ResultSetVector on every call and passes the test to
        // it.
        return toResultSetVector().someString (column, key, value);
    }


    /**
     * Copies the data rows into a ResultSetVector. Each row is a Vector of String values, with
     * null for cells marked null. The column metadata is not copied.
     */
    public ResultSetVector toResultSetVector() throws Exception
    {
        Node top = DomTree.topNode (parse(), "ResultSet");

        // The rows are read from ResultSetData, and ResultSetMetaData is not used.
        Node rsNode = DomTree.findNode (top, "ResultSetData"); // first node after ResultSetMetaData

        return new ResultSetVector (xmlResultSetData (rsNode));
    }


    public String toSqlScript (String tableName, String columnPrefix, String goOption) throws Exception
    {
        // Gives the parsed document and the three options to XR.toSqlScript and returns its result
        // unchanged.
        return XR.toSqlScript (parse(), tableName, columnPrefix, goOption);
    }


    // ********************** Private Methods *********************************************

    private static String xmlColumn (Node columnNode)
    {
        // Reads the null attribute before the value. The DTD default for this attribute is
        // "false".
        String isNull = DomTree.getAttribute (columnNode, "null");

        String columnValue = DomTree.getText (columnNode);

        // A cell marked null reads as null even if it still holds text, which matches the DTD rule
        // that such a value is ignored.
        if (isNull.equals ("true"))
            return null;

        return columnValue;
    }


    private static Vector xmlResultSetData (Node rsNode) throws Exception
    {
        NodeList rows = rsNode.getChildNodes();

        // The Vector starts with room for 10 rows and grows by 10 at a time.
        Vector rsv = new Vector (10, 10);

        // Only Row children are collected, in document order, so whitespace between the rows adds
        // nothing.
        for( int n = DomTree.nextGivenChild (rows, 0, "Row"); n != -1; n = DomTree.nextGivenChild (rows, n + 1, "Row"))
            rsv.addElement (xmlRow (rows.item (n)));

        return rsv;
    }


    /**
     * Builds one row as a Vector with one entry per Column element, in document order. A row's
     * length comes from its own Column elements and is not checked against the metadata column
     * count.
     */
    private static Vector xmlRow (Node rowNode)
    {
        NodeList columns = rowNode.getChildNodes();

        Vector rv = new Vector();

        for( int n = DomTree.nextGivenChild (columns, 0, "Column"); n != -1; n = DomTree.nextGivenChild (columns, n + 1, "Column"))
        {
            // xmlColumn applies the null attribute, so a null cell becomes a null entry in the
            // Vector instead of its text.
            rv.addElement (xmlColumn (columns.item (n)));
        }

        return rv;
    }


}
