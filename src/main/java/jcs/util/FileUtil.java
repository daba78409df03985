package jcs.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * FileUtil is a collection of miscellaneous file manipulation methods and
 * a mainline for executing them.
 *
 * <p>
 * <h4>Usage</h4>
 * <ul>
 * java jcs.util.FileUtil command[&lt;switch&gt;&lt;value&gt;]...
 * <br> Put input into the database.
 * <pre>
   java jcs.util.FileUtil
      -S server
      -A putstring | putstream
      -I input file name
      -Q insert statement
 * </pre>
 *   <br> Get output from the database.
 * <pre>
   java jcs.util.FileUtil
     -S server
     -A getstring | getstream
     -O output-file-name
     -Q query
 * </pre>
 * </ul>
 */
public class FileUtil	{
	
	/**
	 * Default constructor
	 * @see	java.lang.Object#Object()
	 */
	private FileUtil() {}

	/**
	 * Converts a file to a <code>String</code>.
	 * @return	The contents of the file as a String.
	 * @param	fileName  The name of the file of the contents to be converted.
	 * @exception Exception  
	 */
   public static String file2String(String fileName) throws Exception {
   
      // Reads 128 characters at a time until read returns -1. The bytes become characters through
      // one decoder of the platform default charset, so a character split between reads stays whole.
      InputStreamReader       source = new InputStreamReader(new FileInputStream(fileName));
      StringWriter            sink   = new StringWriter();
      char []                 buf    = new char[128];
      int                     charsRead = 0;

	   while ((charsRead = source.read(buf)) != -1)
		  sink.write(buf, 0, charsRead);

      source.close();
      return sink.toString();
   }

 
	/**
	 * Writes a data stream to a an external file.
	 * @param	fileName name of the file to receive output.
	 * @param	sql is the query to be executed.
	 * @param	server;
	 *		  jdbc:default:connection or a Sybase JDBC host:port.
	 * @exception Exception
	 */
   public static void getStream(String fileName, String sql, String server) throws Exception {

      // Exactly one row is expected, and its first column is copied byte for byte into fileName.
      ResultSet               rs = ExecSql.query(sql, server);
      final String            setTextSize = "set textsize 200000";
      InputStream             blobStream;
      FileOutputStream        fileStream;
      byte []                 b = new byte[100];
      int                     nRead = 0;
      
      try {
         if (rs.next()) {
            blobStream = rs.getAsciiStream(1);
            // The output file is created before the null check, so a NULL column leaves an empty
            // file behind the exception.
            fileStream	= new FileOutputStream(fileName);
            if (blobStream == null) throw new Exception("Select returned null stream");
            while((nRead = blobStream.read(b)) != -1)
               fileStream.write(b, 0, nRead);
            fileStream.close();

            // The extra-row check runs after the file is written, so this exception leaves a
            // complete file holding the first row.
            if (rs.next()) throw new Exception("Select returned more than one row");

         } else {
            throw new Exception("Select returned no rows");
         }
      } finally {
         // Closing the connection also closes the result set and its stream.
         rs.getStatement().getConnection().close();
      }
   }


	/**
	 * get a single row from the database and place it in a file.
	 * @param	fileName name of the file to receive output.
	 * @param	sql is the query to be executed.
	 * @param	server;
	 *		  jdbc:default:connection or a Sybase JDBC host:port.
	 * @exception Exception
	 */
   public static void getString(String fileName, String sql, String server) throws Exception {
      ResultSet      rs = ExecSql.query(sql, server);
      String	       s;
      
      try {
         if (rs.next()) {
         
            // The first column must come back as a String object, and any other type fails the
            // cast.
            s = (String) rs.getObject(1);
            if (s == null) throw new Exception("Select returned null");

            string2File(fileName, s);

            // As in getStream, the file already holds the first row when this exception is thrown.
            if (rs.next()) throw new Exception("Select returned more than one row");
            return;
         } else {
            throw new Exception("Select returned no rows");
         }
      } finally {
         rs.getStatement().getConnection().close();
      }
   }


   /**
    * main(args[])
    * @param args command line arguments
    */
   public static void main(String[] args) {

      // argTags and argVals are parallel: argVals[k] receives the value of argTags[k], and the
      // reads below depend on this order. Omitted switches stay "", and an empty server selects
      // the default connection.
      final String []      argTags = {
                                      "-A",
                                      "-S",
                                      "-I",
                                      "-O",
                                      "-Q"
                                      };
      
      String []            argVals =  {
                                      "",
                                      "",
                                      "",
                                      "",
                                      ""
                                      };
      String               command   = "";
      String               server    = "";
      String               inputFile = "";
      String               outputFile= "";
      String               sql       = "";
      
      try {
         
         StringUtil.doCommandArgs(args, argTags, argVals);
         
         // Only the command is trimmed and lowercased, so "-A GetString" works. File names, server
         // and SQL pass through unchanged.
         command       = argVals[0].trim().toLowerCase();
         server        = argVals[1];
         inputFile     = argVals[2];
         outputFile    = argVals[3];
         sql           = argVals[4];
         
   
         // An unknown command throws IllegalArgumentException without a message, so the usage text
         // shows "null". An unknown switch from doCommandArgs is a plain Exception and prints a
         // stack trace instead.
         if (command.equals("putstring"))
      		putString(inputFile, sql, server);
         else if (command.equals("getstring"))
          	getString(outputFile, sql, server);
         else if (command.equals("putstream"))
         	putStream(inputFile, sql, server);
         else if (command.equals("getstream"))
         	getStream(outputFile, sql, server);
         else
            throw new IllegalArgumentException();

      } catch (IllegalArgumentException e) {
         System.out.println(
            new StringBuffer("\nInvalid arguments: ")
               .append(e.getMessage())
               .append("\n").append("Usage:  java jcs.util.FileUtil -S server -A [putstring | putstream]\n")
               .append("                 -I input-file-name   -Q sql-insert-statement \n")
               .append(" or:     java jcs.util.FileUtil -S server -A [getstring | getstream]\n ")
               .append("                 -O output-file-name  -Q sql-query ").toString());
      } catch (Exception e) {
         System.out.println(
            "\nException:");
         e.printStackTrace();
      }
   }

   /**
    * add a stream to a table.
    * @param	fileName name of the file containing the stream.
    * @param	sql is the query to be executed.
    * @param	server;
    *		  jdbc:default:connection or a Sybase JDBC host:port.
    * @exception Exception
    */
   public static void putStream(String fileName, String sql, String server) throws Exception {

      // The statement must contain one ? placeholder, which receives the file contents at index 1.
      PreparedStatement       ps = ExecSql.connectTo(server).prepareStatement(sql);
      FileInputStream         inputStream = new FileInputStream(fileName);

      try {
         ps.setAsciiStream(1, inputStream, -1);
         ps.executeUpdate();
      } finally {
         inputStream.close();
         ps.getConnection().close();
      }
   }

   /**
    * add the contents of a file as a single value to the database.
    * @param	fileName name of the file to be put.
    * @param	sql is the query to be executed.
    * @param	server;
    *		  jdbc:default:connection or a Sybase JDBC host:port.
    * @exception Exception
    */
   public static void putString(String fileName, String sql, String server) throws Exception {

  	   // The whole file is read into memory before the statement is prepared, and it is bound to
  	   // the single ? placeholder.
  	   String				    s = file2String(fileName);
      PreparedStatement	ps = ExecSql.connectTo(server).prepareStatement(sql);
      
      try {
         ps.setObject(1, s);
         ps.executeUpdate();
      } finally {
         ps.getConnection().close();
      }
   }

   /**
    * Writes a String to a file.
    * @param	fileName name of the file to receive the string.
    * @param	s the string to be written.
    */
   public static void string2File(String fileName, String s) throws Exception {
   
      // Creates or truncates the file. Characters are written 128 at a time through one encoder of
      // the platform default charset, so a character split between writes stays whole.
      Writer               sink  = new OutputStreamWriter(new FileOutputStream(fileName));
      StringReader         source= new StringReader(s);
      char []              buf   = new char[128];
      int                  charsWritten = 0;
      
      while((charsWritten = source.read(buf, 0, 128)) != -1) {
         sink.write(buf, 0, charsWritten);
      }
      sink.close();
   }
   

}
