package jcs.xml.resultset;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import jcs.util.ExecSql;
import jcs.util.StringUtil;
import jcs.xml.DomTree;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// =================================================================
/**
 * Constructs an XML document which holds the
 * results of a SELECT statement which returns a result set.
 *
 * See the Java DOM tree documentation for field and methods names.
 *
 */
//===================================================================
public class RX implements Serializable {

//==================================================================
// private Constructor
//==================================================================
   private RX() {
   }

// ==================================================================
/**
 * Constructs the data section
 */
// ==================================================================
   private static void doResultSetData(ResultSet rs, Document doc, String cdataColumns, String quoted, String colNames, Vector cNames, int totalColumns)
           throws Exception {

      String value;
      String colValue;
      boolean cdata;

      Element resultSetData = doc.createElement("ResultSetData");

      Node resultSetNode;

      resultSetNode = DomTree.findNode(doc, "ResultSet");

      resultSetNode.appendChild(resultSetData);

      Element row = null;
      Element column = null;

      while( rs.next() ) {  // for each row in the result set

         row = DomTree.appendChild(doc, resultSetData, "Row");

         for( int j = 1; j <= totalColumns; j++ ) {  // for each column

            value = rs.getString(j); // get the column data

            if( value == null ) {

               colValue = "";

            }
            else {
               colValue = value;

            } // end else value not null

            if( ( quoted.substring(j, j) ) == "1" ) {

               colValue = StringUtil.entityize(colValue);

            } // end if

            if( cdataColumns == null || cdataColumns.equals("none") ) {

               cdata = false;

            }
            else if( cdataColumns.equals("all") ) {

               cdata = true;

            }
            else if( cdataColumns.length() >= j &&
                   cdataColumns.substring(j - 1, j).equals("1") ) {

               cdata = true;

            }
            else {
               cdata = false;

            } // end else

            column = DomTree.appendChild(doc, row, "Column", colValue,
                   cdata);
            if( rs.wasNull() ) {

               column.setAttribute("null", "true");

            } // end if

            if( colNames.equals("yes") ) {

               column.setAttribute("name", (String) cNames.elementAt(j));

            } // end if include names of each column

         } // end for all columns in any one row

      } // end while more rows

   } // end doResultSetData


// ==================================================================
/**
 * Constructs the meta data section
 */
// ==================================================================
   private static int doResultSetMetaData(ResultSet rs, Document doc, StringBuffer typeMap, Vector colNames)
           throws Exception {

      int columns = 0;

      // Get a ResultSetMetaData object and use it to access the result set
      // metadata...
      Element metaDataNode = DomTree.appendChild(doc, DomTree.findNode(doc, "ResultSet"),
              "ResultSetMetaData");

      ResultSetMetaData md = rs.getMetaData();

      columns = md.getColumnCount();

      metaDataNode.setAttribute("getColumnCount", String.valueOf(columns));

      Element columnMetaDataNode;

      // placeholder so that column names are indexed from 1
      colNames.addElement("");

      for( int i = 1; i <= columns; i++ ) {

         columnMetaDataNode = DomTree.appendChild(doc, metaDataNode, "ColumnMetaData");

         columnMetaDataNode.setAttribute("getColumnDisplaySize", String.valueOf(md.getColumnDisplaySize(i)));

         columnMetaDataNode.setAttribute("getColumnLabel", md.getColumnLabel(i));

         colNames.addElement(md.getColumnName(i));
         columnMetaDataNode.setAttribute("getColumnName", md.getColumnName(i));

         String type = String.valueOf(md.getColumnType(i));

         columnMetaDataNode.setAttribute("getColumnType", type);

         if( XR.isQuotedType(XR.lookUpTypeCode(type)) ) {

            typeMap.append("1");

         }
         else {
            typeMap.append("0");

         } // end else

         columnMetaDataNode.setAttribute("getPrecision", // returns an int
                 String.valueOf(md.getPrecision(i)));

         columnMetaDataNode.setAttribute("getScale", // returns an int
                 String.valueOf(md.getScale(i)));

         columnMetaDataNode.setAttribute("isAutoIncrement", String.valueOf(md.isAutoIncrement(i)));

         columnMetaDataNode.setAttribute("isCurrency", String.valueOf(md.isCurrency(i)));

         columnMetaDataNode.setAttribute("isDefinitelyWritable", String.valueOf(md.isDefinitelyWritable(i)));

         // isNullable(i) returns an int
         columnMetaDataNode.setAttribute("isNullable", String.valueOf(md.isNullable(i) != 0));

         columnMetaDataNode.setAttribute("isSigned", String.valueOf(md.isSigned(i)));

      } // end for

      return    columns;

   }


// ==================================================================
/**
 * Creates an XML string from the results of an SQL query.
 */
// ==================================================================
   public static String sql2Xml( String query, String cdataColumns, String colNames, String server)
           throws ClassNotFoundException, SQLException, Exception {

      int columnCount = 0;
      colNames =
              StringUtil.validateArg(colNames, "yes,no", "Invalid 'columnNameOption' ('yes' or 'no'): ");

      // Create the document with its root element...
      Document doc = DomTree.newDocument();

      DomTree.appendChild(doc, doc, "ResultSet");

      // execute the query and persist the result set
      ResultSet rs = ExecSql.query(query, server);

      try {

         Vector colNamesVec = new Vector();
         StringBuffer typeMap = new StringBuffer(100);

         columnCount = doResultSetMetaData(rs, doc, typeMap, colNamesVec);

         typeMap.append("x");

         doResultSetData(rs, doc, cdataColumns, typeMap.toString(),
                 colNames, colNamesVec, columnCount);

      }
      finally {

         rs.getStatement().getConnection().close();

      } // end finally

      return    DomTree.doc2String(doc);

   } // end method sql2Xml




}
