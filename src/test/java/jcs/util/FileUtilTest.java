/*
 * Runs FileUtil's main to store a text file in a table column and read it back into another file.
 * Both the string and stream actions are used, on a named server and on the default connection.
 * Each round trip must give back the exact text, including multi-byte characters that fall on read
 * or write boundaries. Errors must be printed rather than thrown.
 */
package jcs.util;

import static jcs.Programs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import jcs.Programs;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

   /**
    * Holds XML-special characters, quotes and two newlines, so any escaping or change to line ends
    * would show in the round trip.
    */
   static final String TEXT = "first line\n<second> & 'third'\n";

   @TempDir
   Path dir;
   String in;

   @BeforeEach
   void database() throws Exception {
      Programs.database(dir);
      in = Files.writeString(dir.resolve("in.txt"), TEXT).toString();
   }

   /**
    * server[0] is the -S option and server[1] its value; that value is also handed to ExecSql, so
    * the table is created where FileUtil will connect.
    */
   void putAndGet(String... server) throws Exception {
      ExecSql.statement("create table docs (name varchar(9) not null, body varchar(900) not null)", server[1]);
      String out = dir.resolve("out.txt").toString();
      // Each kind inserts a row named after itself, so each select returns exactly one row. The
      // get action is written in upper case, and the empty printed output and the file contents
      // show it is still accepted.
      for (String kind : new String[] {"string", "stream"}) {
         run(FileUtil::main, server[0], server[1], "-A", "put" + kind, "-I", in,
               "-Q", "insert into docs values ('" + kind + "', ?)");
         String printed = run(FileUtil::main, server[0], server[1], "-A", "GET" + kind, "-O", out,
               "-Q", "select body from docs where name = '" + kind + "'");
         // Empty output means no error was printed, since run captures standard error as well.
         assertEquals("", printed);
         assertEquals(TEXT, Files.readString(Path.of(out)));
      }
   }

   @Test
   void putsAndGetsAFileOnANamedServer() throws Exception {
      putAndGet("-S", "localhost:5000");
   }

   @Test
   void putsAndGetsAFileOnTheDefaultConnection() throws Exception {
      putAndGet("-S", "");
      // Rows written with an empty server value are found through the default-connection URL, two
      // rows for the two kinds.
      assertEquals(2, ExecSql.querySingleInt("select count(*) from docs", "jdbc:default:connection"));
   }

   @Test
   void charactersSpanningAReadOrWriteBoundaryStayWhole() throws Exception {
      // in the platform charset (GB18030 in the build) 中 takes bytes 127-128 and the emoji chars 255-256
      String text = "x".repeat(127) + "中" + "y".repeat(127) + "\uD83D\uDE00\n";
      Files.writeString(Path.of(in), text, Charset.defaultCharset());
      // An empty server is used here and in the runs below, which also omit -S.
      ExecSql.statement("create table docs (body varchar(900))", "");
      run(FileUtil::main, "-A", "putstring", "-I", in, "-Q", "insert into docs values (?)");
      // Writing back over the input file means only the round-tripped text is left to compare.
      run(FileUtil::main, "-A", "getstring", "-O", in, "-Q", "select body from docs");
      assertEquals(text, Files.readString(Path.of(in), Charset.defaultCharset()));

      // Ninety-nine hundred letters put the two-byte character at byte 999, across the end of the
      // first thousand bytes; stream2String must rejoin its bytes.
      byte[] bytes = ("z".repeat(999) + "中").getBytes();
      assertEquals("z".repeat(999) + "中", StringUtil.stream2String(new ByteArrayInputStream(bytes)));
   }

   @Test
   void reportsAnEmptySelectAndAnUnknownAction() throws Exception {
      ExecSql.statement("create table docs (body varchar(9))", "");
      // The table is empty, so getstring has no row; the failure is printed and the main does not
      // throw.
      String printed = run(FileUtil::main, "-A", "getstring", "-O", dir.resolve("o").toString(), "-Q", "select body from docs");
      assertTrue(printed.contains("Select returned no rows"), printed);
      // An unknown action makes argument parsing fail with a null message, which is printed
      // together with the usage text.
      printed = run(FileUtil::main, "-A", "copy");
      assertTrue(printed.contains("Invalid arguments: null\nUsage:  java jcs.util.FileUtil"), printed);
   }
}
