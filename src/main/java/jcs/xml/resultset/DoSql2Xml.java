/*
 * Runs an SQL query given on the command line against a server, turns its result set into an XML
 * string through ResultSetXml, and writes that string to an output file. Arguments are parsed into
 * a fixed array of defaults, the XML is built in one call, and a null result is reported instead
 * of being written.
 */
package jcs.xml.resultset;

import jcs.util.FileUtil;
import jcs.util.StringUtil;

/**  The following command converts an SQL query into an
*XML file:<br>
* <blockquote><pre>
*
*  java jcsexec.DoSql2Xml -S server:port -O output-file-name [-C cdata-columns]
*			  [-N column-names] -Q sql-query 
*
*</pre></blockquote>
*/

public class DoSql2Xml {

   private DoSql2Xml() {
   } // end constructor


   public static void main (String[] args) {

      String[] names = 
{"-S", "-O", "-Q", "-C", "-N" };

      // Defaults match the names array by position; -N defaults to yes, and the others default to
      // empty strings.
      String[] vals = 
{"", "", "", "", "yes" };

      String server = null;
      String outputFileName = null;
      String query = null;
      String cdataColumns = null;
      String columnNames = null;

      try {

         StringUtil.doCommandArgs (args, names, vals);

         server = vals[0];
         outputFileName = vals[1];
         query = vals[2];
         cdataColumns = vals[3];
         // The -N value is lower-cased here, so YES and yes reach ResultSetXml the same way.
         columnNames = vals[4].toLowerCase();

         if( outputFileName == "" || server == ""  || query == "" ) {

            throw new IllegalArgumentException (
                    "the 'clientcall' action requires the -O, -S, and " +
                    "-Q parameters. ");
         }

         //---------------------------------------------------------------
	 // Do the XML generation
	 //---------------------------------------------------------------

         String xmlResults = (new ResultSetXml(query, 
	                  cdataColumns, columnNames, server)).toString();

	 // A null string from the XML builder is taken to mean the query returned no row, and no file
	 // is written.
	 if( xmlResults == null) {

	    System.out.println ("\nInfo:  Query returned no row");

	    return;

	 } // end if

	 FileUtil.string2File (outputFileName, xmlResults);

	 System.out.println ("\nInfo:  Retrieved XML result set into '"+
				outputFileName +"'");
      }
      catch (IllegalArgumentException e) {

         System.out.println (
"\nInvalid arguments: " + e.getMessage() + "\n" +
"Usage:  java jcsexec.DoSql2Xml -S server:port -O output-file-name \n" +
"          -Q query  [-C cdata-columns] [-N column-names] \n" );
      }
      catch (Exception e) {

         System.out.println ("\nError:  Unexpected exception:");
         e.printStackTrace ();

      } // end catch 
   } // end main

} // end class DoSql2Xml
