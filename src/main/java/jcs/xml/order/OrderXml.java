package jcs.xml.order;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jcs.util.ExecSql;
import jcs.util.StringUtil;
import jcs.xml.DomTree;
import jcs.xml.JXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * OrderXml provides services to handle Order Xml data.
 */

public class OrderXml extends JXml implements Serializable {
    static final String LINE_FEED = "\n";
    static final String DTD_NAME = "order.dtd";
    /**
     * Served by resolveExternal for any reference naming order.dtd. Order holds Date, CustomerId
     * and CustomerName in that order, then zero or more Item elements.
     */
    static final String DTD =
            "<!ELEMENT Order (Date, CustomerId, CustomerName, Item*)>"      + LINE_FEED +
                    "<!ELEMENT Date (#PCDATA)>"                                   + LINE_FEED +
                    "<!ELEMENT CustomerId (#PCDATA)>"                             + LINE_FEED +
                    "<!ELEMENT CustomerName (#PCDATA)>"                           + LINE_FEED +
                    "<!ELEMENT Item (ItemId, ItemName, Quantity)>"                + LINE_FEED +
                    "<!ELEMENT ItemId (#PCDATA)>"                                 + LINE_FEED +
                    "<!ELEMENT ItemName (#PCDATA)>"                               + LINE_FEED +
                    "<!ELEMENT Quantity (#PCDATA)>"                               + LINE_FEED +
                    "<!ATTLIST Quantity unit CDATA #IMPLIED>";

    /**
     * Constructor from Xml order text.
     *
     * @param order The Xml  order data.
     * @throws Exception Propogates from the JXml parent constructor.
     */
    public OrderXml(String order) throws Exception {
        super(order);
        // The database constructor below passes its text to the parent without this parse(true)
        // call.
        parse(true);
    }

    /**
     * Constructor that takes a date and customerId and builds an
     * XML document from a DB order table.
     *
     * @param date Order date from order table (OrderDate).
     * @param customerId Customer number.
     * @param connection Connection parameters.
     */
    public OrderXml(String date, String customerId, String connection) throws Exception {
        // The XML text is built from the query before the parent constructor runs, so a SQL
        // failure aborts construction.
        super(sql2Order(date, customerId, connection));
    }

    /**
     * Method to insert a new item into the order.
     *
     * @param itemId Item number for new item.
     * @param itemName Item description for new item.
     * @param quantity Quantity for new item.
     * @param unit Unit for new item.
     */
    public void appendItem(String itemId, String itemName,
                           String quantity, String unit) throws Exception {
        // Every mutator reparses xmlText and writes the edited DOM back at the end. Without that
        // final assignment the change is lost.
        Document doc = parse();
        Node parent = DomTree.topNode(doc, "Order");
        Element itemChild = DomTree.appendChild(doc, parent, "Item");
        DomTree.appendChild(doc, itemChild, "ItemId", itemId, false);
        DomTree.appendChild(doc, itemChild, "ItemName", itemName, false);
        Element quantityChild = DomTree.appendChild(doc, itemChild, "Quantity", quantity, false);
        // Unit 1 is left implicit, and order2Sql restores "1" when the attribute is absent. A
        // non-numeric unit throws here, before xmlText is reassigned, so the appended Item is
        // discarded.
        if (Integer.parseInt(unit) != 1)
            DomTree.setAttribute(quantityChild, "unit", unit);
        xmlText = DomTree.doc2String(doc);
    }

    /**
     * Method that creates order table
     *
     * @param orderTable The order table
     * @throws java.sql.SQLException	An execute or connection exception, propogated.
     */
    public static void createOrderTable(String orderTable, String connection) throws Exception {
        // The table is created only if no user table (type 'U') of that name exists, so repeated
        // calls keep an existing table as is. Its columns match the insert in order2Sql.
        ExecSql.statement(" if not exists (select name from sysobjects where name= " +
                        "'" + orderTable + "' and type = 'U' )"
                        + " exec ( '" + "  create table " + orderTable
                        + "    (customer_id varchar(5) not null, "
                        + "    order_date datetime not null, "
                        + "    item_id varchar(5) not null, "
                        + "    quantity int not null, "
                        + "    unit smallint not null) "
                        + " ')",
                connection);
    }

    /**
     * Method to delete an item from the order.
     *
     * @param itemNumber Number of item child to be deleted.
     */
    public void deleteItem(int itemNumber) throws Exception {
        Document doc = parse();
        Node parent = DomTree.topNode(doc, "Order");
        // A missing item raises an exception instead of silently leaving the order unchanged.
        Node itemChild = DomTree.findNode(parent, "Item", itemNumber);
        if (itemChild == null)
            throw new Exception("OrderXml exception - Item number " +
                                        itemNumber + " not found");
        parent.removeChild(itemChild);
        xmlText = DomTree.doc2String(doc);
    }

    /**
     * Method to build an emptyOrder
     *
     * @param date Date
     * @param id Customer id
     * @param name Customer's name
     */
    public static String emptyOrder(String date, String id, String name)
            throws Exception {
        // Builds only the header with no Item; sql2Order starts from this skeleton.
        Document doc = DomTree.newDocument();
        Element parent = DomTree.appendChild(doc, doc, "Order");
        DomTree.appendChild(doc, parent, "Date", date, false);
        DomTree.appendChild(doc, parent, "CustomerId", id, false);
        DomTree.appendChild(doc, parent, "CustomerName", name, false);
        return DomTree.doc2String(doc);
    }

    /**
     * Method to get an attribute of an item in the order.
     *
     * @param itemNumber Number of item child.
     * @param elementName Element name to get.
     * @param attributeName Attribute name to get.
     * @return The value associated with the attribute.
     */
    public String getItemAttribute(int itemNumber, String elementName,
                                   String attributeName) throws Exception {
        Document doc = parse();
        Node parent = DomTree.topNode(doc, "Order");
        Node itemChild = DomTree.findNode(parent, "Item", itemNumber);
        Node elementChild = DomTree.findNode(itemChild, elementName);
        return DomTree.getAttribute(elementChild, attributeName);
    }

    /**
     * Method to get an element of an item in the order.
     *
     * @param itemNumber Number of item child.
     * @param elementName Element name to get.
     * @return The value associated with the element.
     */
    public String getItemElement(int itemNumber, String elementName)
            throws Exception {
        Document doc = parse();
        Node parent = DomTree.topNode(doc, "Order");
        Node itemChild = DomTree.findNode(parent, "Item", itemNumber);
        Node elementChild = DomTree.findNode(itemChild, elementName);
        return DomTree.getText(elementChild);

    }

    /**
     * Method to get a child of the order Xml.
     *
     * @param elementName Name of element whose value is to be returned.
     * @return Value of the element.
     */
    public String getOrderElement(String elementName) throws Exception {
        Document doc = parse();
        Node parent = DomTree.topNode(doc, "Order");
        Node child = DomTree.findNode(parent, elementName);
        return DomTree.getText(child);
    }

    /**
     * Write order data to database.
     *
     * @param orderTable The order table.
     * @param connection Connection parameters.
     * @throws java.sql.SQLException	An execute or connection exception, propogated.
     * @throws org.xml.sax.SAXException An XML exception, propogated.
     */
    public void order2Sql(String orderTable, String connection)
            throws Exception {
        Document doc = parse();
        Node root = DomTree.topNode(doc, "Order");
        String d = DomTree.getText(DomTree.findNode(root, "Date"));
        String custId = DomTree.getText(DomTree.findNode(root, "CustomerId"));
        // Scans all children of Order, including non-Item nodes. Each search starts one past the
        // last match: lastItem begins at -1 so the first search starts at 0, and -1 from
        // nextGivenChild ends the loop.
        NodeList docItems = root.getChildNodes();
        int lastItem = -1;
        while ((lastItem = DomTree.nextGivenChild(docItems, lastItem + 1, "Item")) != -1) {
            Node thisItem = docItems.item(lastItem);
            String i = DomTree.getText(DomTree.findNode(thisItem, "ItemId"));
            DomTree.getText(DomTree.findNode(thisItem, "ItemName"));
            Node thisQuantity = DomTree.findNode(thisItem, "Quantity");
            String q = DomTree.getText(thisQuantity);
            String u = DomTree.getAttribute(thisQuantity, "unit");
            // An absent or empty unit attribute means unit 1, matching what appendItem and
            // sql2Order omit.
            if (StringUtil.isNothing(u))
                u = "1";
            // values are bound as parameters; only the table name is concatenated
            PreparedStatement ps = ExecSql.connectTo(connection).prepareStatement(" insert into " + orderTable
                                    + " (customer_id, order_date, item_id, quantity, unit) values (?, ?, ?, ?, ?) ");
            // One row is inserted per Item, repeating the header's customer id and date on each
            // row.
            ps.setObject(1, custId);
            ps.setObject(2, d);
            ps.setObject(3, i);
            ps.setObject(4, q);
            ps.setObject(5, u);
            ps.executeUpdate();
            ps.getConnection().close();
            ps.close();
        }

    }

    /**
     * Method to resolve external entities.
     *
     * @param publicId The public id, may name the DTD.
     * @param systemId The DTD name.
     * @return The DTD.
     */
    public String resolveExternal(String publicId, String systemId)
            throws SAXException {
        // The match is a case-insensitive substring test on either id. For example, a system id of
        // "Order.DTD" matches. Any other reference raises SAXException.
        if ((systemId != null && systemId.toLowerCase().indexOf(DTD_NAME) != -1) ||
                (publicId != null && publicId.toLowerCase().indexOf(DTD_NAME) != -1))
            return DTD;
        else
            throw new SAXException("OrderXml exception - Invalid external reference:\n\t" +
                                           " publicID is (" + publicId + ") " +
                                           "systemID is (" + systemId + ")" + ")\n\t" +
                                           " expected name containing (" + DTD_NAME + ")");
    }

    /**
     * Method to set an attribute of an item in the order.
     *
     * @param itemNumber Number of item child.
     * @param elementName Element name to set.
     * @param attributeName Attribute name to set.
     * @param newValue New value for the attribute.
     */
    public void setItemAttribute(int itemNumber, String elementName,
                                 String attributeName, String newValue)
            throws Exception {
        Document doc = parse();
        Node parent = DomTree.topNode(doc, "Order");
        Node itemChild = DomTree.findNode(parent, "Item", itemNumber);
        // The cast assumes the named child of the Item is an Element.
        Element elementChild = (Element) DomTree.findNode(itemChild, elementName);
        DomTree.setAttribute(elementChild, attributeName, newValue);
        xmlText = DomTree.doc2String(doc);
    }


    /**
     * Method to set an element of an item in the order.
     *
     * @param itemNumber Number of item child.
     * @param elementName Element name to set
     * @param newValue New value for the element.
     */
    public void setItemElement(int itemNumber, String elementName,
                               String newValue) throws Exception {
        Document doc = parse();
        Node parent = DomTree.topNode(doc, "Order");
        Node itemChild = DomTree.findNode(parent, "Item", itemNumber);
        Node elementChild = DomTree.findNode(itemChild, elementName);
        // A missing element raises an exception, so xmlText is left unchanged.
        if (elementChild == null)
            throw new Exception("OrderXml exception:  " +
                                        "specified item element doesn't exist.");
        DomTree.setText(doc, elementChild, newValue);
        xmlText = DomTree.doc2String(doc);
    }

    /**
     * Method to set a child of the order Xml.
     *
     * @param elementName Name of element whose value is to be set.
     * @param newValue Value of the element.
     */
    public void setOrderElement(String elementName, String newValue) throws Exception {
        Document doc = parse();
        Node parent = DomTree.topNode(doc, "Order");
        Node child = DomTree.findNode(parent, elementName);
        // Only existing header elements can be set. This never adds a new child to Order.
        if (child == null)
            throw new Exception("OrderXml exception:  " +
                                        "specified element doesn't exist.");
        DomTree.setText(doc, child, newValue);
        xmlText = DomTree.doc2String(doc);
    }

    /**
     * Read order data from database.
     *
     * @param date Date of order to be returned.
     * @param customerId Customer Id of order to be returned.
     * @param connection Connection parameters.
     * @throws java.sql.SQLException	An execute or connection exception, propogated.
     * @throws org.xml.sax.SAXException An XML exception, propogated.
     */
    public static String sql2Order(String date, String customerId, String connection)
            throws
            ClassNotFoundException, SQLException, Exception {
        // Inner joins drop order rows whose customer or item has no match. The customer id and
        // date are bound as parameters.
        PreparedStatement ps = ExecSql.connectTo(connection).prepareStatement("select " +
                "customer_name, " +
                "o.item_id, " +
                "i.item_name, " +
                "quantity, " +
                "o.unit " +
                "from " +
                "customers c, " +
                "orders o, " +
                "items i " +
                "where " +
                "o.customer_id = ? and " +
                "o.order_date = ? and " +
                "c.customer_id=o.customer_id and " +
                "i.item_id=o.item_id");
        // Closing the connection also closes the statement and its result set.
        try (Connection c = ps.getConnection()) {
            ps.setObject(1, customerId);
            ps.setObject(2, date);
            ResultSet rs = ps.executeQuery();
            // "***" is a placeholder name that remains when the query returns no rows. The order is
            // then returned with the header only and no Item.
            String emptyOrderStr = emptyOrder(date, customerId, "***");
            Document doc = (new OrderXml(emptyOrderStr)).parse();
            Node root = DomTree.topNode(doc, "Order");
            int printFlag = 0;
            while (rs.next()) {
                // The customer name is taken from the first row only. All rows share the bound
                // customer_id, so they carry the same name.
                if (++printFlag == 1) {
                    String name = rs.getString(1);
                    Node customerNameNode = DomTree.findNode(root, "CustomerName");
                    DomTree.setText(doc, customerNameNode, name);
                }
                String i = rs.getString(2);
                String iname = rs.getString(3);
                String q = rs.getString(4);
                String u = rs.getString(5);
                // Items are appended in result-set order, and the query has no ORDER BY.
                Element itemChild = DomTree.appendChild(doc, root, "Item");
                DomTree.appendChild(doc, itemChild, "ItemId", i, false);
                DomTree.appendChild(doc, itemChild, "ItemName", iname, false);
                Element newQuantity = DomTree.appendChild(doc, itemChild, "Quantity", q, false);
                // The unit column must parse as an int. As in appendItem, a unit of 1 gets no
                // attribute.
                if (Integer.parseInt(u) != 1)
                    DomTree.setAttribute(newQuantity, "unit", u);
            }
            return DomTree.doc2String(doc);
        }
    }
}
