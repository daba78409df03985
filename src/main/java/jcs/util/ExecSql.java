package jcs.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * ExecSQL is a utility class for executing ad-hoc SQL statements.
 */
public class ExecSql {

   /**
    * @see	java.lang.Object#Object()
    */
   private ExecSql() {}

   /**
    * @return	java.sql.Connection
    * @param	server;
    *		<code>jdbc:default:connection</code> or a Sybase JDBC host:port.
    * @exception Exception
    * @see java.sql.Connection
    * @see java.sql.DriverManager#DriverManager()
    */
   public static Connection connectTo(String server) throws Exception {
      // A null, blank or "jdbc:default:connection" server uses the second driver with a fixed URL.
      // Any other value is appended directly after the Tds prefix, with no separator added, so it
      // must be in host:port form.
      final String            sybaseDriver          = "com.sybase.jdbc.SybDriver";
      final String            aseDriver             = "sybase.asejdbc.ASEDriver";
      final String            sybaseUrlPrefix       = "jdbc:sybase:Tds:";
      final String            aseUrl                = "jdbc:sybase:asejdbc";
      final String            emptyString           = "";

      String                  url = emptyString;

      if (StringUtil.isNothing(server)
      || server.equals("jdbc:default:connection")) {
         // Loading the class lets the driver register itself with DriverManager, which
         // getConnection needs in order to resolve the URL.
         Class.forName(aseDriver);
         url = aseUrl;

      } else {
         Class.forName(sybaseDriver);
         url = new StringBuffer(sybaseUrlPrefix).append(server).toString();
      }
      return DriverManager.getConnection(url);
   }

   /**
    * @return	<code>java.sql.ResultSet</code>
    * @param	sql is the query to be executed.
    * @param	server;
    *		  <code>jdbc:default:connection</code> or a Sybase JDBC host:port.
    * @exception Exception
    * @see java.sql.ResultSet
    * @see java.sql.Statement#executeQuery(String)
    * @see #connectTo(String)
    */
   public static ResultSet query(String sql, String server) throws Exception {

      // Every call opens its own connection through connectTo, and the returned ResultSet is the
      // caller's only handle to it: the caller closes rs.getStatement().getConnection().
      return connectTo(server).createStatement().executeQuery(sql);
   }


   /**
    * <p>
    * querySingleInt throws an exception if the query does not return
    * exactly one row.
    *
    * @return	int
    * @param	sql is the query to be executed.
    * @param	server;
    *		  <code>jdbc:default:connection</code> or a Sybase JDBC host:port.
    * @exception Exception
    */
   public static int querySingleInt(String sql, String server) throws Exception {

      int           rval;
      ResultSet	rs = query(sql, server);
      
      try (Connection connection = rs.getStatement().getConnection()) {
         // The first next() positions on the only allowed row, and the second next() detects any
         // extra row.
         if (! rs.next())
            throw new Exception("Select returned no rows");
         
         // JDBC getInt returns 0 for SQL NULL, so a NULL value cannot be told apart from zero here.
         rval = rs.getInt(1);
         if (rs.next()) 
            throw new Exception("Select returned more than one row");

         return rval;
      }
   }


   /**
    * <p>
    * querySingleString throws an exception if the query does not return
    * exactly one row.
    *
    * @return	String
    * @param	sql is the query to be executed.
    * @param	server;
    *	<code>jdbc:default:connection</code> or a Sybase JDBC host:port.
    * @exception Exception
    */
   public static String querySingleString(String sql, String server) throws Exception {

      ResultSet	rs = query(sql, server);
      String	rval;
      
      try (Connection connection = rs.getStatement().getConnection()) {
         if (! rs.next())
            throw new Exception("Select returned no rows");
         
         // JDBC getString returns null for SQL NULL, and that null is returned as is.
         rval = rs.getString(1);
         if (rs.next())
            throw new Exception("Select returned more than one row");

         return rval;
      }
   }


   /**
    * <p>
    * statement() is a generic procedure for executing a SQL statement.
    * @param	sql is the query to be executed.
    * @param	server;
    *	<code>jdbc:default:connection</code> or a Sybase JDBC host:port.
    * @exception Exception
    */
   public static void statement( String sql, String server ) throws Exception {

      // The update count is discarded, and each call uses a fresh connection, closed after it.
      try (Connection connection = connectTo(server)) {
         connection.createStatement().executeUpdate(sql);
      }
   }
}
