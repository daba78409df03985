/*
 * Stand-in for the Sybase ASE JDBC driver of the default connection, which
 * cannot be had here (see README). It accepts only jdbc:sybase:asejdbc and
 * hands it on to the H2 database "default" in the stand-in's folder, in the
 * same way as com.sybase.jdbc.SybDriver.
 */
package sybase.asejdbc;

import com.sybase.jdbc.SybDriver;

public class ASEDriver extends SybDriver {

   static {
      register(new ASEDriver());
   }

   protected String databaseName(String url) {
      return "jdbc:sybase:asejdbc".equals(url) ? "default" : null;
   }
}
