/*
 * Stand-in for the Sybase JDBC driver, which cannot be had here (see README).
 * It accepts jdbc:sybase:Tds:host:port and hands the connection on to an H2
 * file database in MSSQLServer mode, one per host:port, in the folder that the
 * system property sybase.stub.dir names (default sybase-stub-data under the
 * working directory). A statement of the Transact-SQL form
 * "if not exists (select ...) exec ('...')" is carried out here, since H2
 * does not take it, with its select run against a sysobjects view that lists
 * the database's tables (name, type 'U').
 */
package com.sybase.jdbc;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SybDriver implements Driver {

   private static final Pattern IF_NOT_EXISTS = Pattern.compile(
         "\\s*if\\s+not\\s+exists\\s*\\((.*)\\)\\s*exec\\s*\\(\\s*'(.*)'\\s*\\)\\s*",
         Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

   static {
      register(new SybDriver());
   }

   protected static void register(Driver driver) {
      try {
         DriverManager.registerDriver(driver);
      } catch (SQLException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   /**
    * The database file name for a URL this driver accepts, or null for any other URL.
    */
   protected String databaseName(String url) {
      String prefix = "jdbc:sybase:Tds:";
      return url != null && url.startsWith(prefix) ? url.substring(prefix.length()).replaceAll("\\W", "_") : null;
   }

   public Connection connect(String url, Properties info) throws SQLException {
      String name = databaseName(url);
      if (name == null)
         return null;
      File file = new File(System.getProperty("sybase.stub.dir", "sybase-stub-data"), name);
      Connection h2 = new org.h2.Driver().connect("jdbc:h2:file:" + file.getAbsolutePath()
            + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE", new Properties());
      return (Connection) Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class<?>[] {Connection.class},
            (proxy, method, args) -> {
               Object result = invoke(h2, method, args);
               if (!method.getName().equals("createStatement"))
                  return result;
               Statement st = (Statement) result;
               return Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class<?>[] {Statement.class},
                     (p, m, a) -> m.getName().equals("executeUpdate") && a.length == 1
                           ? executeUpdate(st, (String) a[0]) : invoke(st, m, a));
            });
   }

   /**
    * Runs the select of "if not exists (select ...) exec ('...')", against a sysobjects view of
    * the database's tables, and the quoted statement only when the select returns no row; any
    * other statement goes to H2 as it is.
    */
   private static int executeUpdate(Statement st, String sql) throws SQLException {
      Matcher match = IF_NOT_EXISTS.matcher(sql);
      if (!match.matches())
         return st.executeUpdate(sql);
      st.execute("create view if not exists sysobjects as select TABLE_NAME as name, 'U' as type"
            + " from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = SCHEMA() and TABLE_TYPE = 'BASE TABLE'");
      try (ResultSet rs = st.executeQuery(match.group(1))) {
         if (rs.next())
            return 0;
      }
      return st.executeUpdate(match.group(2).replace("''", "'"));
   }

   private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
      try {
         return method.invoke(target, args);
      } catch (InvocationTargetException e) {
         throw e.getCause();
      }
   }

   public boolean acceptsURL(String url) {
      return databaseName(url) != null;
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
      return new DriverPropertyInfo[0];
   }

   public int getMajorVersion() {
      return 1;
   }

   public int getMinorVersion() {
      return 0;
   }

   public boolean jdbcCompliant() {
      return false;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw new SQLFeatureNotSupportedException();
   }
}
