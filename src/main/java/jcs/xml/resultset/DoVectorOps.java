/*
 * Reads a result set XML file, reads one column of one row, overwrites it with a given value,
 * reads it back, prints the old and new values, and writes the whole updated XML to an output
 * file. The column is chosen by name when -N is given and by index otherwise, and the same label
 * is used in every printed line.
 */
package jcs.xml.resultset;

import jcs.util.FileUtil;
import jcs.util.StringUtil;

/** tests the XML result set functions by reading a result set file and
* performing some methods on it.
*
*/
public class DoVectorOps {

   private DoVectorOps() {
   }

   public static void main( String[] args ) {

      try {

         String inFileName;
         String outFileName;
         int rowIndex;
         int columnIndex;
         String columnName;
         String updateValue;

         String[] names = {"-I", "-O", "-R", "-C", "-N", "-U"};

         // Row and column default to 0; a non-numeric -R or -C makes parseInt throw
         // NumberFormatException, which reaches the final catch and is printed with its stack
         // trace.
         String[] vals = {"", "", "0", "0", "", ""};

         StringUtil.doCommandArgs(args, names, vals);

         inFileName = vals[0];
         outFileName = vals[1];
         rowIndex = ( Integer.parseInt(vals[2]) );
         columnIndex = ( Integer.parseInt(vals[3]) );
         columnName = vals[4];
         updateValue = vals[5];

         if( inFileName.equals("") || outFileName.equals("") ) {

            System.out.println ("\n" +
                 "Usage:  java jcsexec.DoVectorOps   -I " +
                           "input-file-name -O output-file-name \n" +
                 "              -R row-number -C column-number " +
                           "[-N column-name] -U update-value \n");

            return;
         } // end if

         String fileData = null;
         String label;

         fileData = FileUtil.file2String (inFileName);
         ResultSetXml inFile = new ResultSetXml(fileData);

         String oldColumnValue = "";
         String newValue = ""; 
	 String annotation = "";

         // An empty -N selects the index-based getColumn and setColumn overloads; any other value
         // selects the name-based ones.
         if( columnName.equals("") ) {

	    // The value is read before setColumn, so the report can show it beside the value read back
	    // afterwards.
	    oldColumnValue =
                  inFile.getColumn(rowIndex, columnIndex);
               inFile.setColumn(rowIndex, columnIndex, updateValue);
            if( inFile != null ) {

               newValue = inFile.getColumn(rowIndex, columnIndex); 

            }
            else {
               newValue = "***update returned null***";

	    } // end if

            label = String.valueOf(columnIndex);

         } // end if column index specified
         else {

	    oldColumnValue =
                  inFile.getColumn(rowIndex, columnName);
               inFile.setColumn(rowIndex, columnName, updateValue);
            if( inFile != null ) {

               newValue = inFile.getColumn(rowIndex, columnName);

            }
            else {
               newValue = "update returned null";

	    } // end if

            label = columnName;

         } // end else column name specified

	 System.out.println ("Result of inFile.getColumn ("+
				rowIndex +", "+ label +") is '"+
				oldColumnValue +"'");

         System.out.println ("Performed inFile.setColumn(" + rowIndex + ", " +
                           label + ", " + updateValue + ") ");
         System.out.println ("   result.getColumn(" + rowIndex + ", " +
                           label + ") is " + newValue + "\n");

         if( inFile != null ) {

            // The whole document, not only the changed column, is serialized with toString and
            // written out.
            FileUtil.string2File(outFileName, inFile.toString());

         } // end if
      }
      catch( Exception e ) {

         System.out.println ( "Exception: \n" +
                                           StringUtil.stackTrace2String(e));

      } // end catch

   } // end main

} // end class DoVectorOps
