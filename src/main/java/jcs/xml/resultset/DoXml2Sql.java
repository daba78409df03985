/*
 * Reads a result set XML file and writes an SQL script built from it by ResultSetXml.toSqlScript,
 * using a table name, a column prefix and a row-generation flag taken from the command line.
 */
package jcs.xml.resultset;

import java.io.FileNotFoundException;

import jcs.util.FileUtil;
import jcs.util.StringUtil;

/* Generates an SQL script from a result set XML file
*
*/

public class DoXml2Sql {

   private DoXml2Sql() {
   } // end constructor

   public static void main (String[] args) {

      String[] names = 
	{"-I", "-O", "-T", "-X", "-G" };
      // Unless given, the table name is T, the column prefix is column and -G is yes.
      String[] vals =   
	{"", "", "T", "column", "yes" };

      String inFileName = null;
      String outFileName = null;
      String table = null;
      String colPrefix = null;
      String generateRows = null;


      try {

         StringUtil.doCommandArgs (args, names, vals);

         inFileName = vals[0];
         outFileName = vals[1];
         table = vals[2];
         colPrefix = vals[3];
	 generateRows = vals[4];

	 // A missing -I or -O is raised as IllegalArgumentException, so the catch below prints the
	 // usage text.
	 if( inFileName.equals("") || outFileName.equals("") ) {

	    throw new IllegalArgumentException (
                    "The -I and -O parameters are required. ");
	 }

	 String fileData = FileUtil.file2String(inFileName);

	 ResultSetXml inVector = new ResultSetXml(fileData);

	 FileUtil.string2File ( outFileName,
		inVector.toSqlScript(table, colPrefix, generateRows));

	 System.out.println ("\nInfo:  Generated SQL script in '"+
				outFileName +"'");
      }
      catch (IllegalArgumentException e) {

         System.out.println (
                 "\nInvalid arguments: " + e.getMessage() + "\n" +
                 "Usage:  java jcsexec.DoXml2Sql -I file-name -O file-name " +
                           "[-T table-name] [-X column-prefix]\n" );
      }
      catch (FileNotFoundException e) {
	// This catch must come before the general Exception catch, because FileNotFoundException is a
	// subclass and Java rejects a catch that can never be reached; it reports on standard error.
	System.err.println ("\n Error: File not found ("+ e.getMessage() +")\n"); 
      return;

      }
      catch (Exception e) {

         System.out.println ("\n Error: "+ e.getMessage() +"\n"); 

      } // end catch 
   } // end main

} // end class DoXml2Sql
