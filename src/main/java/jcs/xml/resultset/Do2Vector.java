package jcs.xml.resultset;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Vector;

import jcs.util.FileUtil;
import jcs.util.StringUtil;

/**  <p>
 *
 * This is a program which converts ResultSetXml files to ResultSetVector
 * files.  A ResultSetXml file has content like this:
 * <br><pre>
 *
 *   '<ResultSet>',
 *      '<ResultSetMetaData getColumnCount="3" >',
 *         '<ColumnMetaData getColumnDisplaySize="20" getColumnLabel="NAME" getColumnName="NAME" getColumnType="12" getPrecision="20" getScale="0" isAutoIncrement="false" isCurrency="false" isDefinitelyWritable="false" isNullable="true" isSigned="false" />',
 *         '<ColumnMetaData getColumnDisplaySize="50" getColumnLabel="ADDR" getColumnName="ADDR" getColumnType="12" getPrecision="20" getScale="0" isAutoIncrement="false" isCurrency="false" isDefinitelyWritable="false" isNullable="true" isSigned="false" />',
 *         '<ColumnMetaData getColumnDisplaySize="7" getColumnLabel="DEPARTMENT" getColumnName="DEPARTMENT" getColumnType="4" getPrecision="20" getScale="0" isAutoIncrement="false" isCurrency="false" isDefinitelyWritable="false" isNullable="true" isSigned="false" />',
 *      '</ResultSetMetaData>',
 *      '<ResultSetData>',
 *         '<Row>',
 *            '<Column name="NAME">Name-1</Column>',
 *            '<Column name="ADDR">Address-1</Column>',
 *            '<Column name="DEPARTMENT">9</Column>',
 *         '</Row>',
 *         '<Row>',
 *            '<Column name="NAME">Name-2</Column>',
 *            '<Column name="ADDR">Address-2</Column>',
 *            '<Column name="DEPARTMENT">9</Column>',
 *         '</Row>',
 *         '<Row>',
 *            '<Column name="NAME">Name-3</Column>',
 *            '<Column name="ADDR">Address-3</Column>',
 *            '<Column name="DEPARTMENT">10</Column>',
 *         '</Row>',
 *      '</ResultSetData>',
 *   '</ResultSet>'
 * </pre><br>
 * A ResultSetVector file has one line per row, each column value
 * preceded by a space, like this:
 * <br>
 * <pre>
 *   Name-1 Address-1 9
 *   Name-2 Address-2 9
 *   Name-3 Address-3 10
 * </pre>
 *
 * <p>.
 *
 * <b> The following command converts an XML file into a VECTOR file: </b>
 *<br><blockquote><pre>
 *
 *  java Do2Vector -I input-file-name -O output-file-name
 *
 * or
 *
 *  java Do2Vector -Q sql-query -S server-name -O output-file-name
 *
 *</pre></blockquote>
 */
public class Do2Vector implements Serializable {

   private Do2Vector() {
   }

   public static void main( String[] args ) {

      try {

         String[] names = {"-I", "-O", "-Q", "-S"};
         String[] vals = {"", "", "", ""};

         StringUtil.doCommandArgs(args, names, vals);

         String inFileName = vals[0];
         String outFileName = vals[1];
         String query = vals[2];
	 String server = vals[3];

         ResultSetVector outData = null;

         if( outFileName.equals("")
                || ( inFileName.equals("") && query.equals("") ) ||
                      ( ! query.equals("") && server.equals("") ) ) {

            System.out.println ("\n" +
                 "Usage:  java Do2Vector  " +
                           "-I input-file-name  -O output-file-name  \n" +
                 "or java Do2Vector  -Q sql-query -S server-name " +
                           "-O output-file-name  \n");

            return;
         }

         if( query.equals("") ) {

	    String inData = FileUtil.file2String (inFileName);

	    ResultSetXml inXml = new ResultSetXml(inData);
	    outData = inXml.toResultSetVector();

         }
	 else {

                 outData = new ResultSetVector(query, server);

         } // end else

         String s = "";
         String record = "";

         for( int i=0; i<( outData == null ? 0 : outData.content().size()); i++ ) {

            Vector v = (Vector) outData.content().elementAt(i);

            for( int j=0; j<v.size(); j++ ) {

               record = record + " " + v.elementAt(j);

            } // end for j

            s = s + "\n" + record;

            record = "";

         } // end for i

         FileUtil.string2File (outFileName, s);

      } // end try

      catch( IllegalArgumentException e ) {

         System.out.println ("\n" +
                 "Invalid arguments: " + e.getMessage() + "\n" +
                 "Usage:  java Do2Vector -I file-name -O file-name " +
                           "[-T table-name] [-X column-prefix]\n" );
      }
      catch (FileNotFoundException e) {
	System.err.println ("\n Error: File not found ("+ e.getMessage() +")\n"); 
      return;

      } // end catch

      catch( Exception e ) {

         System.out.println ( "Exception: \n" +
                                           StringUtil.stackTrace2String(e));

      } // end catch

   } // end main

} // end class Do2Vector
