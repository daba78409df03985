package jcs.xml.resultset;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import jcs.util.ExecSql;

// =================================================================
/**
 * This class handles a ResultSetVector, which is a Vector of Vectors.  It looks
 * like a table. For example:<br>
 * <pre>
 *
 *     'Column Name A', 'Column Name B', 'Column Name C',
 *      Value A-1      , Value B-1      , Value C-1,
 *      Value A-2      , Value B-2      , Value C-2,
 *      Value A-3      , Value B-3      , Value C-3,
 *           .         .           .           .
 *    .      .           .           .
 *
 * </pre>
 *
 * <b> General Structure </b>
 *<br><br>
 *The following is the general structure of the content of a 
 *in a ResultSetVector object:
 *
 *<p><pre>
 *          v0     v1    v2     v3    v5
 *          v6     v7    v8     v9    v10
 *          .      .     .      .     .
 *          .      .     .      .     .
 * v05 v15  .      .     .      .     .
 *
 * </pre>
 *
 */
//===================================================================
public class ResultSetVector implements Serializable {

   private Vector content;


// ===============================================================
/**
 * Creates and initializes a result set.
 *
 * @param query the SQL query string
 * @param server the name of the server with the database
 */
// ===============================================================
   public  ResultSetVector (String query, String server)
         throws ClassNotFoundException, SQLException, Exception {

      ResultSet rs = null;

      int columnCount;

      // execute the query and read all rows of the result set
      try {

         rs = ExecSql.query(query, server);

	 columnCount = rs.getMetaData().getColumnCount();

         content = queryResultSetData(rs, columnCount);

      }
      catch( Exception e ) {

         throw e;

      } // end catch
      finally {

         if( rs != null ) {

            rs.getStatement().getConnection().close();

         }

      } // end finally

   } // constructor based on an SQL query

// ===============================================================
/**
 * Creates and initializes a result set from a vector of vectors
 * such as:
 * 
 *<br>
 * <pre>
 *
 *     v010 v11    v12      #fVector 1
 *     v020 v21    v22      #fVector 2
 * </pre>
 *
 * @param vxv Vector of Vectors (vxv) contents of the result set
 * @exception Exception if input is invalid
 */
// ===============================================================
   public ResultSetVector (Vector  vxv) throws Exception {

      String isSquare = checkSquare (vxv);

      if ( isSquare.equals("") ) {

	   content = vxv;

      }
      else {

          throw new Exception (isSquare);

      } // end else

   }


// ================================================================
/**
 * Returns true if all of the elements of a column pass the test
 * which can be constructed by combining the parameters, or null
 * if the column contains null values and none fails the test.
 *
 */
// ================================================================
   public Boolean allString(int column, String compOp, String value)
         throws Exception {

      String ops = "= ,==,< ,> ,<>,!=,>=,<=";   // order is the most important
      // index of inOp (eq, ne, etc.) in ops is exact
      String pairs = "!=,!=,>=,<=,==,==,< ,> ";         // translate operators

      String  op =  null;
      Boolean any = null;

      if( compOp == null ) {

         throw new Exception ("Null compOp");

      } // end if

      int pos = ops.indexOf(compOp.trim());

      if( pos == -1 ) {

         throw new Exception ("Invalid compOp: "+ compOp);

      } // end if

      op = pairs.substring(pos, pos + 2);

      any = someString(column, op, value);

      if( any == null ) {

         return    null;

      }

      return    new Boolean(! any.booleanValue());

   } // end method allString


// ==================================================================
/**
 * Verifies that the input vector of vectors is rectangular.
 */
// ==================================================================
   public static String checkSquare (Vector v) throws Exception {

      Vector vRow;
      int tableColumnCount = 0;
      int rowColumnCount = 0;

      if( v == null ) {

         return    "Value is null";

      }

      for( int i = 0; i < v.size(); i++ ) {

	vRow = null;

         try {

            vRow = (Vector) v.elementAt(i);

         }
         catch( Exception e ) {

            return    "Row ("+ i + ") not a Vector";

         } // end catch

	 if( vRow == null ) {

	    return     "null row (" + i +")";
	 }

         rowColumnCount = vRow.size();

         if( i == 0 ) {

            tableColumnCount = rowColumnCount;

         }

         if( rowColumnCount == 0 ) {

            return    "empty row (" + i +")";

         } // end if

	 if( rowColumnCount !=  tableColumnCount ) {

            return    "Not square: " +
			" tableColumnCount(" +
                        tableColumnCount + ") " +
			" row("        + i                 +
			")  rowColumnCount(" + rowColumnCount + ")";

         } // end if

      } // end for

      return    "";
   } // end method checkSquare


// ================================================================
/**
 * Returns the contents of column at index of the result set as an array of
 * String's.
 *
 * @param column the column within the row
 */
// ===============================================================
   public String[] columnArray (int column) {

      Vector v = columnVector (column);
      String[]       a = vector2StringArray(v);

      return    a;

   }


// ================================================================
/** Gets the number of the columns in the first row of the result
 * set, or 0 if it has no rows.
 *
 * @return number of defined columns
 */
// ===============================================================
   public int columnCount () {

      Vector v = content.isEmpty() ? null : (Vector) content.elementAt(0);

      return    ( v == null ? 0 : v.size() );

   } // end method columnCount

// ================================================================
/**
 * Returns the contents of column at index of the result set as a vector of
 * String's, or null if the index is out of range.
 *
 * @param column the column within the row
 */
// ===============================================================
   public Vector columnVector (int column) {

      Vector colVec = null;

      if( ( column >= 0 ) && ( column < columnCount() ) ) {

         colVec = new Vector(10, 10);

         for( int i = 0; i < rowCount(); i++ ) {

            colVec.addElement( ( (Vector) content.elementAt(i) ).elementAt(column));

         }
	 
      } // end if

      return    colVec;

   } // end method columnVector

// ================================================================
/**
 * Returns the contents of the result set as a vector of rows.
 *
 * @return The contents of the result set
 */
// ===============================================================
   public Vector  content( ) {

      return    content;

   }


// ===============================================================
/**
 * Returns the contents of the column in the result set as a
 * String.
 *
 * getColumn (rowIndex, columnIndex)
 *
 * @param rowIndex row within the result set
 * @param colIndex column within the row
 * @return The contents of the column
 */
// ===============================================================
   public String  getColumn (int rowIndex, int colIndex ) {

      String value;

      if( ( rowIndex >= 0 ) &&
      ( colIndex >= 0 ) &&
      ( rowIndex < rowCount() ) &&
      ( colIndex < columnCount() ) ) {

         value = (String) rowVector(rowIndex).elementAt(colIndex);

      }
      else {
         value = null;

      } // end if

      return    value;

   } // end getColumn


// ==================================================================
/**
 * Return the result set associated with the query in a RESULT SET CONTAINER 
 * vector.
 */
// ==================================================================
   private static Vector queryResultSetData(ResultSet rs, int columnCount)
           throws Exception {

      String value;

	 Vector dataVector = new Vector(10, 10);

      while( rs.next() ) {  // for each row in the result set

         Vector row = new Vector();

         for( int j = 1; j <= columnCount; j++ ) {  // for each column

            value = rs.getString(j); // get the column data

	    if ( value == null ) {

               row.addElement( null );
	    }
            else if ( rs.wasNull() ) {

               row.addElement( null );

            }
            else {
               row.addElement( value );

	    } // end if

         } // end for all columns in any one row

	 dataVector.addElement( row );

      } // end while more rows

      return    dataVector;

   } // end queryResultSetData

// ===============================================================
/**
 * Returns the contents of a row in the result set as an array of
 * String's.
 *
 * @param row the row within the result set
 * @return The contents of the row
 */
// ===============================================================
   public String[] rowArray (int row) {

      Vector v = rowVector (row);
      String[]       a = vector2StringArray(v);

      return    a;

   } // end method rowArray


// ================================================================
/** Gets the number of the rows defined in the current result
 * set.
 *
 * @return number of defined rows
 */
// ===============================================================
   public int rowCount() {

      return    content.size();

   } // end


// ===============================================================
/**
 * Returns the contents of a row in the result set as a vector,
 * or null if the index is out of range.
 *
 * @param row the row within the result set
 * @return The contents of the row
 */
// ===============================================================
   public Vector rowVector (int row) {

      Vector rowVec = null;

      if( ( row >= 0 ) && ( row < rowCount() ) ) {

         rowVec = (Vector) content.elementAt(row);

      } // end if

      return    rowVec;

   }


// ==================================================================
/**
 * Returns true if any of the elements of a column pass the test
 * which can be constructed by combining the parameters.
 * 
 */
// ==================================================================
   public Boolean someString(int column, String compOp, String value)
         throws Exception {

      if( ( content == null ) || value == null ) {

         return    null;

      } // end if

      String[] colVals = columnArray(column);

      if( colVals == null ) {

         return    null;

      } // end if

      if( compOp == null ) {

         return    null;

      }

      boolean[] eq =
      {
         false, true, false
      };
      boolean[] ne =
      {
         true, false, true
      };
      boolean[] lt =
      {
         true, false, false
      };
      boolean[] gt =
      {
         false, false, true
      };
      boolean[] le =
      {
         true, true, false
      };
      boolean[] ge =
      {
         false, true, true
      };

      boolean[] doOp = null;

      String op = compOp.trim();

      if( "==".indexOf(op) != -1 ) {

         doOp = eq;

      }
      else if( op.equals("!=") || op.equals("<>") ) {

         doOp = ne;

      }
      else if( op.equals("<=") ) {

         doOp = le;

      }
      else if( op.equals(">=") ) {

         doOp = ge;

      }
      else if( op.equals("<") ) {

         doOp = lt;

      }
      else if( op.equals(">") ) {

         doOp = gt;

      } // end if else

      boolean foundIt = false;
      boolean foundNull = false;
      String selectValue = value.trim();

      for( int i = 0; i < colVals.length; i++ ) {

         if( colVals[i] != null ) {

            int result = ( colVals[i].trim() ).compareTo(selectValue);

            if( ( result < 0 ) && doOp[0] ) {

               foundIt = true;

               break;

            }

            if( ( result == 0 ) && doOp[1] ) {

               foundIt = true;

               break;

            }

            if( ( result > 0 ) && doOp[2] ) {

               foundIt = true;

               break;

            } // end if

         }
         else {
            foundNull = true;

         } // end else

      } // end for each row in the result set

      if (foundIt)
         return     new Boolean (true);

      return    ( foundNull ? null : new Boolean(false) );

   } // end method someString


// =================================================================
/**
* Returns the contents of the result set as a delimited 
* string.
*
* Each row of the result set is separated with " \n ", and
* each column within each row is separated by a comma and
* two spaces (,  ).
*
* @return The result set contents as a string
*
 */
//===================================================================
   public String toString() {

      return    toStringTable(" \n ", ",  ");

   } // end toString

// ==================================================================
/**
 * Returns a delimited string of all the elements in one column of the
 * result set.
 *
 * @return The result set data as a formatted string
 */
// ==================================================================
   public String toStringColumn( int column, String colSep ) {

      String[]       colArray = columnArray(column);
      String  rest = "";

      for( int i = 0; i < rowCount(); i++ ) {

         if( i == 0 ) {

            rest = rest + colArray[i];

         }
         else {
            rest = rest + colSep + colArray[i];

         } // end else

      } // end for

      return    rest;

   } // end method toStringColumn


// ==================================================================
/**
 * Returns a delimited string of all the elements in one row of the
 * result set.
 *
 * @param colSep the separator string between column elements
 * @return The result set data as a formatted string
 */
// ==================================================================
   public String toStringRow (int row, String colSep ) {

      String[]       rowVec = rowArray(row);
      String  rest = "";

      for( int i = 0; i < columnCount(); i++ ) {

         if( i == 0 ) {

            rest = rest + rowVec[i];

         }
         else {
            rest = rest + colSep + rowVec[i];

         } // end else

      } // end for

      return    rest;

   } // end method toStringRow


// ==================================================================
/**
 * Returns the result set data in printable format.
 * 
 * @param rowSep the separator string between rows of result set data
 * @param colSep the separator string between the column data items
 * @return The result set data as a formatted string
 */
// ==================================================================
   public String toStringTable (String rowSep, String colSep) {

      String  rest = "";

      //---------------------------------------------------------------------
      // Write the result set data...
      //---------------------------------------------------------------------

      for( int i = 0; i < rowCount(); i++ ) {

         if( i == 0 ) {

            rest += toStringRow(i, colSep);

         }
         else {
            rest += rowSep +
                  toStringRow(i, colSep);

         } // end else

      } // end for

      return    rest;

   } // end method toStringTable


// ================================================================
/** Copies the elements of a vector to a string array.
 *
 * @param v The vector to copy
 */
// ===============================================================
	private static String[]  vector2StringArray (Vector v)  {

      String[] a = null;

      if( v == null ) {

         return    null;

      }

      a = new String[v.size()];
      v.copyInto(a);

      return    a;

   } // end method vector2StringArray

}
