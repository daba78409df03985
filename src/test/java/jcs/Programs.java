/*
 * Gives the tests three helpers and one shared document. run calls a program's main with the given
 * arguments, sends both standard output and standard error into one buffer for the length of the
 * call, and returns the text. database sets the sybase.stub.dir property, so connections opened
 * afterwards through jdbc:sybase:Tds use H2 files in the given folder. sessions asks a server how
 * many connections it has open. RESULT_SET is parsed directly by several test classes and also
 * written to files for the programs to read.
 */
package jcs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.function.Consumer;

import jcs.util.ExecSql;

/**
 * Runs a program's main as a user would and returns what it printed; points the database
 * stand-in at a folder of the test's own.
 */
public final class Programs {

   /**
    * Four columns and three rows, chosen for edge cases: a column named select, a name holding a
    * single quote, a DEPT value marked null="true", an AMOUNT written with an exponent, and column
    * metadata that omits isNullable or the display size.
    */
   public static final String RESULT_SET =
         "<?xml version=\"1.0\"?>\n<!DOCTYPE ResultSet SYSTEM \"ResultSet.dtd\">\n<ResultSet>\n"
         + " <ResultSetMetaData getColumnCount=\"4\">\n"
         + "  <ColumnMetaData getColumnDisplaySize=\"20\" getColumnName=\"NAME\" getColumnType=\"12\" isNullable=\"false\"/>\n"
         + "  <ColumnMetaData getColumnDisplaySize=\"11\" getColumnName=\"DEPT\" getColumnType=\"4\" isNullable=\"true\"/>\n"
         + "  <ColumnMetaData getColumnDisplaySize=\"23\" getColumnName=\"select\" getColumnType=\"93\"/>\n"
         + "  <ColumnMetaData getColumnName=\"AMOUNT\" getColumnType=\"3\" getPrecision=\"10\" getScale=\"2\"/>\n"
         + " </ResultSetMetaData>\n <ResultSetData>\n"
         + "  <Row><Column name=\"NAME\">Ann</Column><Column name=\"DEPT\">9</Column>"
         + "<Column name=\"select\">2024-01-15</Column><Column name=\"AMOUNT\">12.50</Column></Row>\n"
         + "  <Row><Column name=\"NAME\">O'Neil</Column><Column name=\"DEPT\" null=\"true\"></Column>"
         + "<Column name=\"select\">2024-01-16</Column><Column name=\"AMOUNT\">-1.5e3</Column></Row>\n"
         + "  <Row><Column name=\"NAME\">Cy</Column><Column name=\"DEPT\">10</Column>"
         + "<Column name=\"select\">2024-01-17</Column><Column name=\"AMOUNT\">7</Column></Row>\n"
         + " </ResultSetData>\n</ResultSet>\n";

   private Programs() {
   }

   public static String run(Consumer<String[]> main, String... args) {
      PrintStream out = System.out, err = System.err;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // Autoflush is on, so text printed just before main throws is still in the buffer when it is
      // read.
      PrintStream capture = new PrintStream(buf, true);
      System.setOut(capture);
      System.setErr(capture);
      // The streams are put back in finally, so a main that throws still leaves later tests
      // printing to the real console; the exception then reaches the caller and nothing is
      // returned.
      try {
         main.accept(args);
      } finally {
         System.setOut(out);
         System.setErr(err);
      }
      // The PrintStream encoded with the platform charset, and toString decodes with the same one,
      // so non-ASCII output comes back intact.
      return buf.toString();
   }

   public static void database(Path dir) {
      // A JVM-wide property, so it must be set before the first connection of a test; the driver
      // falls back to sybase-stub-data under the working directory when it is unset.
      System.setProperty("sybase.stub.dir", dir.toString());
   }

   /** The connections open to the stand-in's database of the server, this query's own included. */
   public static int sessions(String server) throws Exception {
      // The tests expect 1 after running a program, which shows that the program closed each
      // connection it opened.
      return ExecSql.querySingleInt("select count(*) from INFORMATION_SCHEMA.SESSIONS", server);
   }
}
