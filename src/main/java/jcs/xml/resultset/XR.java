package jcs.xml.resultset;

import java.io.Serializable;
import java.util.Properties;

import jcs.util.StringUtil;
import jcs.xml.DomTree;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts XML encoded as per "ResultSet.dtd" into an equivalent SQL script,
 * optionally compatible with Sybase SQL ASE.
 */
public class XR
        implements Serializable
{
   static final String lineFeed2_ = "\n\n";
   /**
    * Indexed by nesting level, with three spaces per level. Each entry starts a new line.
    */
   static final String[] indent_ = { "\n", "\n   ", "\n      ", "\n         " };

   /**
    * The class has only static methods, so no instances are made.
    */
   private XR()
   {
   }

   /**
    * returns a valid name which is distinct from any
    * earlier names, appending the index if this is not the case
    */
   private static String checkDuplicate( String name,
                                        int index,
                                        Properties p,
                                        boolean type )
           throws Exception
   {
      String errText = "Internal error - null column name";
      String prefix = p.getProperty( "columnPrefix" );
      // Every earlier index must already have a name saved through saveAndReturn, or the internal
      // error is thrown. On a clash the column becomes prefix plus index, e.g. "Col3".
      for ( int j = 1;j < index;j++ )
      {
         String earlierName = p.getProperty( "name" + j );
         if ( earlierName == null )
            throw new Exception( errText );
         if ( type == true
                 && earlierName.toLowerCase().equals( name.toLowerCase() ) )
            return saveAndReturn( prefix + index, index, p );
         if ( type == false
                 && earlierName.toLowerCase().equals( name.toLowerCase() ) )
            return saveAndReturn( prefix + index, index, p );
      }
      return saveAndReturn( name, index, p );
   }


   /**
    * returns "" or ", " depending on whether first column
    */
   private static String comma( int index )
   {
      // Column indexes start at 1, so only the first column has no leading comma.
      return ( index == 1 ) ? "" : ", ";
   }


   /**
    * Converts the contents of a "Column" object to the corresponding SQL
    */
   private static String doColumn( Node col,
                                  int i,
                                  Properties p,
                                  int mode )
           throws Exception
   {
      String isNull = DomTree.getAttribute( col, "null" );
      NodeList children = col.getChildNodes();
      int n = DomTree.nextNonWhiteSpace( children, 0 );
      String result = "";
      // When the Column has no non-whitespace child the value is "", which handleType then formats
      // by type.
      if ( n != -1 )
         result = children.item( n ).getNodeValue();
      return handleType( i, result, isNull, p );
   }


   /**
    * Converts the contents of a "ColumnMetaData" object to the corresponding SQL
    */
   private static String doColumnMetaData( Node columnMetaData,
                                          Properties p,
                                          int i,
                                          int mode )
           throws Exception
   {
      String colName =
              processColumnName( DomTree.getAttribute( columnMetaData, "getColumnName" ), i, p );
      // The code is normalised first because lookUpTypeCode compares decimal strings, so "012"
      // would otherwise fall through to "unknown(...)".
      String colType =
              lookUpTypeCode( toIntString( DomTree.getAttribute( columnMetaData, "getColumnType" ) ) );
      String precision =
              DomTree.getAttribute( columnMetaData, "getPrecision" );
      String scale = DomTree.getAttribute( columnMetaData, "getScale" );
      String size =
              DomTree.getAttribute( columnMetaData, "getColumnDisplaySize" );
      // Size, precision and scale are normalised only for the types that print them, so these
      // attributes are never parsed for other types.
      if ( isLengthType( colType ) )
         size = toIntString( size );
      if ( isPrecScaleType( colType ) || isPrecType( colType ) )
         precision = toIntString( precision );
      if ( isPrecScaleType( colType ) )
         scale = toIntString( scale );
      String nullable = DomTree.getAttribute( columnMetaData, "isNullable" );

      String result = comma( i ) + indent_[ mode ] + colName + " ";
      result += colType + " ";
      if ( isLengthType( colType ) )
         result += "(" + size + ") ";
      if (colType.equals( "binary" ) || colType.equals( "varbinary" ))
      {
         // For example, a display size of 16 gives "(8)". Size is not normalised here, so it must
         // already be a plain integer or parseInt throws.
         int byteLength = Integer.parseInt( size ) / 2;
         result += "(" + byteLength + ") ";
      }
      if ( isPrecScaleType( colType ) )
         result += "(" + precision + ", " + scale + ") ";
      if ( isPrecType( colType ) )
         result += "(" + precision + ") " ;
      // Any value other than "false", such as "true", gives a nullable column.
      if ( nullable.equals( "false" ) )
         result += "not null ";
      else
         result += "null ";
      // Read back by handleType when rows are converted. The index is the column's 1-based
      // position, so the n-th Column in a row takes the type of the n-th ColumnMetaData.
      p.put( "type" + i, colType );
      return result;
   }


   /**
    * Converts the contents of a "ResultSet" object to the corresponding SQL
    */
   private static String doResultSet( Node resultSet,
                                     Properties tableName,
                                     int i )
           throws Exception
   {
      if ( resultSet == null )
         return "";
      // Only the text-node test is nested. A blank text node yields "", while any other node,
      // including a non-blank text node named "#text", goes on to the name check and fails it
      // unless it is a "ResultSet" element.
      if ( resultSet.getNodeType() == Node.TEXT_NODE )
         if ( StringUtil.isNothing( resultSet.getNodeValue() ) )
            return "";
         String nodeName = resultSet.getNodeName();
         if ( nodeName.equals( "ResultSet" ) == false )
            throw new Exception( "Unexpected (" + nodeName + ")" );
         String result = "";
         String[] name = { "ResultSetMetaData" };
         String[] name1 = { "ResultSetData" };
         Node resultSetMetaData = DomTree.findNode( resultSet, name[ 0 ] );
         if ( resultSetMetaData == null )
         {
            String errText = "The 'resultSet2Sql' method requires <" + name[ 0 ] +
                    "> in order to know which columns are strings";
            throw new Exception( errText );
         }
         // The metadata must be converted before the rows, because it stores each column's SQL
         // type under "type"+i, and handleType reads that for every value.
         result += doResultSetMetaData( resultSetMetaData, tableName, 0 );
         result += lineFeed2_;
         Node resultSetData = DomTree.findNode( resultSet, name1[ 0 ] );
         if ( resultSetData != null ) // an empty table - no rows
            result += doResultSetData( resultSetData, tableName, 0 );
         return result;
   }


   /**
    * Converts the contents of a "ResultSetData" object to the corresponding SQL
    */
   private static String doResultSetData( Node resultSetData,
                                         Properties p,
                                         int i )
           throws Exception
   {
      int n = 0;
      String[] name = { "Row" };
      String result = "";
      NodeList children = resultSetData.getChildNodes();
      n = DomTree.nextGivenChild( children, n, name[ 0 ] );
      while ( n != -1 )
      {
         result += doRow( children.item( n ), p, i );
         n = DomTree.nextGivenChild( children, n + 1, name[ 0 ] );
      }
      // One batch separator follows all the inserts. With no Row elements only the separator is
      // emitted.
      result += goCommand( p ); // optionally, put in a 'GO'
      return result;
   }


   /**
    * Converts the contents of a "ResultSetMetaData" object to the corresponding SQL
    */
   private static String doResultSetMetaData( Node resultSetMetaData,
                                             Properties p,
                                             int mode )
           throws Exception
   {
      String tableName = p.getProperty( "resultTableName" );
      String result = indent_[ mode ];
      // Needed because processColumnName may emit double-quoted column names, which are read as
      // identifiers only with this setting on.
      result += "set quoted_identifier on \n";
      result += "create table " + tableName + " ( ";
      DomTree.getAttribute( resultSetMetaData, "getColumnCount" );
      int i = 0;
      String s = "ColumnMetaData";
      NodeList children = resultSetMetaData.getChildNodes();
      // The column count comes from the number of ColumnMetaData children, numbered from 1 in
      // document order.
      int n = DomTree.nextGivenChild( children, i, s );
      while ( n != -1 )
      {
         i++;
         result +=
                 doColumnMetaData( children.item( n ), p, i, mode + 1 );
         n = DomTree.nextGivenChild( children, n + 1, s );
      }
      result += indent_[ 0 ] + ")";
      result += goCommand( p ); // optionally, place a 'GO'
      return result;
   }


   /**
    * Converts the contents of a "Row" object to the corresponding SQL
    */
   private static String doRow( Node row,
                               Properties p,
                               int mode )
           throws Exception
   {
      int i = 0, j, k;
      String tableName = p.getProperty( "resultTableName" );
      String result = "";
      j = 0;
      NodeList children = row.getChildNodes();
      k = DomTree.nextGivenChild( children, j, "Column" );
      while ( k != -1 )
      {
         i++;
         // The insert header is written only once a Column is found, so a row with no columns
         // yields "".
         if ( result == "" )
            result = indent_[ 0 ] + "insert into " + tableName + " values (";
         result += comma( i ) + indent_[ mode + 1 ] +
          doColumn( children.item( k ), i, p, mode + 1 );
         k = DomTree.nextGivenChild( children, k + 1, "Column" );
      }  // go on to next column
      if ( result != "" )
         result += indent_[ mode + 1 ] + ")";
      return result;
   }


   /**
    * doubles up any occurrences of the separator found within the string
    */
   private static String doubleQuotes( String stg,
                                      String separator )
   {
      String left, right, result = "";
      int i, i0, i1;
      // Null and empty strings come back unchanged.
      if ( stg == null || stg.length() == 0 )
         return stg;
      String doubleSep = separator + separator;
      i0 = 0;
      i = i0;
      // The bound includes the length so that a separator in the last position still loops once
      // more and finds no further match. i0 advances by one, so the separator must be a single
      // character. For example, "O'Neil" with "'" gives "O''Neil".
      while ( i0 <= stg.length() )
      {
         i1 = stg.indexOf( separator, i0 );
         if ( i1 == -1 )
         {
            i = i0;
            break;
         }
         left = stg.substring( i0, i1 );
         result += left;
         result += doubleSep;
         i0 = i1 + 1;
      }
      right = stg.substring( i );
      result += right;
      return result;
   }


   /**
    * generate a batch seperator line, for those databases
    * which require this
    */
   private static String goCommand( Properties prop )
   {
      String go = prop.getProperty( "goOption" );
      // Called whether or not a 'GO' is wanted. With goOption "no" the stored value is "", so this
      // still adds four line feeds.
      String result = lineFeed2_ + go + lineFeed2_;
      return result;
   }


   /**
    * Converts the value of a table member to string
    * form suitable for SQL (taking into account
    * the member type and nullity)
    */
   private static String handleType( int index,
                                    String value,
                                    String isNull,
                                    Properties p )
           throws Exception
   {
      String columnName = "type" + index;
      // A row with more columns than the metadata leaves type null, and the type tests below then
      // throw NullPointerException.
      String type = p.getProperty( columnName );
      // A "true" null attribute wins over the type, so no quoting is applied. isNull must not be
      // null.
      if ( isNull.equals( "true" ) )
         return "null";
      if ( isQuotedType( type ) || isDateType( type ) )
         return "'" + doubleQuotes( value, "'" ) + "'";
      if ( isBinaryType( type ) )
      {
         // The value must be hex digits only; an empty or missing value gives a bare "0x".
         String hex = ( value == null ) ? "" : value.trim();
         if ( !hex.matches( "[0-9a-fA-F]*" ) )
            throw new Exception( "Invalid binary value for column " + index );
         return ( "0x" + hex );
      }
      // Anything that reads as a decimal or exponent literal, e.g. "-1.5e3", ".5" or "7.", is
      // emitted bare after trimming. Everything else falls through to a quoted string.
      if ( value != null
              && value.trim().matches( "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?" ) )
         return value.trim();
      return "'" + doubleQuotes( value, "'" ) + "'";
   }


   /**
    * returns the decimal string form of the given integer attribute
    */
   private static String toIntString( String stg )
   {
      // Trims and reparses, so " 010 " becomes "10". A non-integer throws NumberFormatException.
      return String.valueOf( Integer.parseInt( stg.trim() ) );
   }


   /**
    * tests whether the given SQL type is a binary type
    */
   private static boolean isBinaryType( String type )
   {
      if ( type.equals( "binary" )  ||
           type.equals( "varbinary" ) ||
           type.equals( "longvarbinary" ) ||
           type.equals( "image" ) )
         return true;
      return false;
   }


   /**
    * tests whether the given SQL type is a date type
    */
   private static boolean isDateType( String type )
   {
      if ( type.equals( "date" ) ||
           type.equals( "time" ) ||
           type.equals( "timestamp" ) ||
           type.equals( "datetime" ) )
         return true;
      return false;
   }


   /**
    * tests whether the given SQL type is one which has a length parameter
    */
   private static boolean isLengthType( String type )
   {
      if ( type.equals( "char" ) ||
           type.equals( "varchar" ) ||
           type.equals( "longvarchar" ) )
         return true;
      return false;
   }


   /**
    * tests whether the given SQL type is one which has precision and scale
    * parameters
    */
   private static boolean isPrecScaleType( String type )
   {
      if ( type.equals( "decimal" ) ||
           type.equals( "numeric" ) )
         return true;
      return false;
   }


   /**
    * tests whether the given SQL type is FLOAT, which has a precision
    * parameter
    */
   private static boolean isPrecType( String type )
   {
      if ( type.equals( "float" ) )
         return true;
      return false;
   }


   /**
    * tests whether the given SQL type requires enclosing quotes when inserting
    */
   protected static boolean isQuotedType( String type )
   {
      // e.g.   insert into example values ( 'Joe', 'Bloggs', 29 ) ;
      if ( type.equals( "char" ) ||
           type.equals( "varchar" ) ||
           type.equals( "longvarchar" )
           ||
           type.equals( "text" )
         )
         return true;
      return false;
   }


   /**
    * Tests whether the supplied string can be used as a regular identifier,
    * without quotes.
    *
    * @param stg a non-delimited (regular) identifier
    * @return <code>true</code> if the string is a usable regular identifier
    */
   private static boolean isRegularIdentifier( String stg )
   {
      // an identifier has at least one character
      if ( stg == null || stg.length() == 0 )
         return false;
      // following is a Sybase ASE rule
      if ( stg.length() > 30 )
         return false;
      if ( isReservedId( stg ) )
         return false;
      char[] stgChars = stg.toCharArray();
      // first character must be a letter
      if ( !Character.isLetter( stgChars[ 0 ] ) )
         return false;
      // every character must be a letter, a digit or one of "_@$#"
      for ( int i = 0;i < stgChars.length;i++ )
      {
         if ( !Character.isLetterOrDigit( stgChars[ i ] ) &&
                 "_@$#".indexOf( stg.substring( i, i + 1 ) ) == -1 )
            return false;
      }
      return true;
   }


   /**
    * check if id is in db reserved id list
    * i.e. id is not allowed
    *
    * @param id
    * @return true: id is reserved i.e. not allowed
    */
   private static boolean isReservedId( String id )
   {
      String[] RESERVEDIDS = {
              "add", "all", "alter", "and", "any", "arith_overflow", "as", "asc",
              "at", "authorization", "avg", "begin", "between", "break", "browse",
              "bulk", "by", "cascade", "char_convert", "check", "checkpoint", "close",
              "clustered", "commit", "compute", "confirm", "constraint", "continue",
              "controlrow", "convert", "count", "create", "current", "cursor",
              "data_pgs", "database", "dbcc", "deallocate", "declare", "default",
              "delete", "desc", "disk", "distinct", "double", "drop", "dummy", "dump",
              "else", "end", "endtran", "errlvl", "errorexit", "escape", "except",
              "exec", "execute", "exists", "exit", "fetch", "fillfactor", "for",
              "foreign", "from", "goto", "grant", "group", "having", "holdlock",
              "identity", "identify_insert", "if", "in", "index", "insert", "intersect",
              "into", "is", "isolation", "key", "kill", "level", "like", "lineno",
              "load", "max", "min", "mirror", "mirrorexit", "national", "noholdlock",
              "nonclustered", "not", "null", "numeric_truncation", "of", "off",
              "offsets", "on", "once", "only", "open", "option", "or", "order", "over",
              "perm", "permanent", "plan", "precision", "prepare", "primary", "print",
              "privileges", "proc", "procedure", "processexit", "public", "raiserror",
              "read", "readtext", "reconfigure", "references", "replace",
              "reserved_pgs", "return", "revoke", "role", "rollback",
              "rowcnt", "rowcount", "rows", "rule", "save", "schema",
              "select", "set", "setuser", "shared", "shutdown",
              "some", "statistics", "stripe", "sum", "syb_identity", "syb_restree", "table",
              "temp", "temporary", "textsize", "to", "tran", "transaction", "trigger", "truncate",
              "tsequal", "union", "unique", "update", "used_pgs", "user",
              "user_option", "using", "values", "varying", "view", "waitfor", "where",
              "while", "with", "work", "writetext"
      };
      for ( int i = 0;i < RESERVEDIDS.length;i++ )
      {
         // Matching is case-insensitive, so "Select" is reserved too.
         if ( id.toLowerCase().equals( RESERVEDIDS[ i ] ) )
         {
            return true;
         }
      }
      return false;
   }


   /**
    * Uses the type code to look up the SQL type name
    */
   protected static String lookUpTypeCode( String code )
   {
      // Codes are matched as decimal strings of java.sql.Types. TIMESTAMP maps to "datetime",
      // LONGVARCHAR to "text" and LONGVARBINARY to "image", so those columns get no length.
      if ( code.equals( String.valueOf( java.sql.Types.BIT ) ) )
         return "bit";
      if ( code.equals( String.valueOf( java.sql.Types.TINYINT ) ) )
         return "tinyint";
      if ( code.equals( String.valueOf( java.sql.Types.SMALLINT ) ) )
         return "smallint";
      if ( code.equals( String.valueOf( java.sql.Types.INTEGER ) ) )
         return "integer";
      if ( code.equals( String.valueOf( java.sql.Types.BIGINT ) ) )
         return "bigint";
      if ( code.equals( String.valueOf( java.sql.Types.FLOAT ) ) )
         return "float";
      if ( code.equals( String.valueOf( java.sql.Types.REAL ) ) )
         return "real";
      if ( code.equals( String.valueOf( java.sql.Types.DOUBLE ) ) )
         return "double precision";
      if ( code.equals( String.valueOf( java.sql.Types.NUMERIC ) ) )
         return "numeric";
      if ( code.equals( String.valueOf( java.sql.Types.DECIMAL ) ) )
         return "decimal";
      if ( code.equals( String.valueOf( java.sql.Types.CHAR ) ) )
         return "char";
      if ( code.equals( String.valueOf( java.sql.Types.VARCHAR ) ) )
         return "varchar";
      if ( code.equals( String.valueOf( java.sql.Types.LONGVARCHAR ) ) )
         return "text";
      if ( code.equals( String.valueOf( java.sql.Types.DATE ) ) )
         return "date";
      if ( code.equals( String.valueOf( java.sql.Types.TIME ) ) )
         return "time";
      if ( code.equals( String.valueOf( java.sql.Types.TIMESTAMP ) ) )
         return "datetime";
      if ( code.equals( String.valueOf( java.sql.Types.BINARY ) ) )
         return "binary";
      if ( code.equals( String.valueOf( java.sql.Types.VARBINARY ) ) )
         return "varbinary";
      if ( code.equals( String.valueOf( java.sql.Types.LONGVARBINARY ) ) )
         return "image";
      // An unrecognised code is passed into the create table text as "unknown(code)".
      return "unknown(" + code + ")";
   }


   /**
    * Returns valid column name
    */
   private static String processColumnName( String name,
                                           int index,
                                           Properties p )
           throws Exception
   {
      String prefix = p.getProperty( "columnPrefix" );
      String quote = "\"";
      // Names that cannot fit are replaced by prefix plus index, e.g. "Col4" for the fourth
      // column. This replacement skips the duplicate check.
      if ( name == null || name.length() == 0 || name.length() > 30 )
      {
         return saveAndReturn( prefix + index, index, p );
      }
      else if ( isReservedId( name ) &&
              name.length() <= 26 )
      {
         // need quotes round name but
         // check for duplicate names
         name = quote + name + quote;
         return checkDuplicate( name, index, p, true );
      }
      else if ( isRegularIdentifier( name ) )
         return checkDuplicate( name, index, p, true );
      else
      {
         name = doubleQuotes( name, quote );
         // The limit applies after quotes are doubled, so embedded quotes lengthen the name: a"b
         // becomes a""b and then "a""b".
         if ( name.length() < ( 30 -4 ) )
         {
            name = quote + name + quote;
            return checkDuplicate( name, index, p, false );
         }
         else
            return saveAndReturn( prefix + index, index, p );
      }
   }


   /**
    * saves the name and returns it.
    */
   private static String saveAndReturn( String stg, int i, Properties p )
   {
      // Recorded for checkDuplicate, which needs a name for every lower index. Every path through
      // processColumnName ends here.
      p.put( "name" + i, stg );
      return stg;
   }


   /**
    * Converts supplied XML document back into SQL script
    * which would have
    * produced it.
    *
    * @param doc            the XML document in a "Document" object
    * @param resultTableName the name that is to be given to the
    *                       table,
    * <br>e.g. "MyResults" </li>
    * @param columnPrefix   provide the prefix to be used for column
    *                       renaming e.g. "Col". (Sybase only has 30
    *                       characters to play with)
    * @param goOption       "yes,no": optionally generate batch
    *                       terminator, e.g. "GO" at end.
    * @return the SQL script
    */
   public static String toSqlScript( Document doc,
                                    String resultTableName,
                                    String columnPrefix,
                                    String goOption )
           throws Exception
   {
      int mode = 0;
      String types = "yes,no";
      String errText = "Invalid 'goOption' arg ('yes' or 'no'): ";
      goOption = StringUtil.validateArg( goOption, types, errText );
      // A fresh Properties per call keeps names and types from carrying over between conversions.
      // It holds "name"+i and "type"+i alongside the three options.
      Properties p = new Properties(); // for sharing info between two methods
      p.put( "resultTableName", resultTableName );
      p.put( "columnPrefix", columnPrefix );
      // Stored as the separator text itself, "go" or "".
      p.put( "goOption", ( goOption.equals( "yes" ) ) ? "go" : "" );
      String resultSetName = "ResultSet";
      Node resultSet = DomTree.topNode( doc, resultSetName );
      String result = doResultSet( resultSet, p, 0 );
      result += indent_[ mode ];
      return result;
   }
}
