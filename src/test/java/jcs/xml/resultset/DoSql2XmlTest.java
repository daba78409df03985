/*
 * Seeds an emp table with a null dept and a name holding markup characters. It runs DoSql2Xml and
 * Do2Vector on a query against it. The written result-set file must keep column names, types and
 * nullability, and must return each value, null included, when parsed back. The vector text must
 * have one line per row. After each run only the counting session may remain open.
 */
package jcs.xml.resultset;

import static jcs.Programs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import jcs.Programs;
import jcs.util.ExecSql;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DoSql2XmlTest {

   static final String SERVER = "localhost:5000";
   static final String QUERY = "select name, dept, hired from emp order by name";

   @TempDir
   Path dir;

   @BeforeEach
   void database() throws Exception {
      Programs.database(dir);
      ExecSql.statement("create table emp (name varchar(20) not null, dept int null, hired datetime null)", SERVER);
      ExecSql.statement("insert into emp values ('Ann', 9, '2024-01-15 10:30:00')", SERVER);
      // The name holds angle brackets that must be escaped in the XML and come back unchanged;
      // dept is null and must stay null.
      ExecSql.statement("insert into emp values ('Bob <b>', null, '2023-05-01 08:00:00')", SERVER);
   }

   @Test
   void writesTheQueryAsAResultSetFile() throws Exception {
      String out = dir.resolve("emp.xml").toString();
      run(DoSql2Xml::main, "-S", SERVER, "-O", out, "-Q", QUERY);
      String text = Files.readString(Path.of(out));
      // Column names keep the case written in the query; the test expects the type codes 4 and 93
      // for dept and hired.
      assertTrue(text.contains("getColumnName=\"dept\" getColumnType=\"4\""), text);
      assertTrue(text.contains("getColumnName=\"hired\" getColumnType=\"93\""), text);
      assertTrue(text.contains("isNullable=\"false\""), text);
      ResultSetXml xml = new ResultSetXml(text);
      assertEquals("Bob <b>", xml.getColumn(1, "name"));
      // Column 1 is dept, whose null in row 1 is read back as Java null, not as text.
      assertEquals(null, xml.getColumn(1, 1));
      assertEquals("2024-01-15 10:30:00", xml.getColumn(0, 2));

      // Without -S the arguments are rejected, and the message and usage are printed.
      String printed = run(DoSql2Xml::main, "-O", out, "-Q", QUERY);
      assertTrue(printed.contains("Invalid arguments: ") && printed.contains("Usage:"), printed);
      assertEquals(1, Programs.sessions(SERVER));
   }

   @Test
   void toVectorWritesTheQueryOneLinePerRow() throws Exception {
      String out = dir.resolve("emp.txt").toString();
      run(Do2Vector::main, "-Q", QUERY, "-S", SERVER, "-O", out);
      // Each row starts with a newline and each value with a space; a null prints as null, and
      // there is no trailing newline.
      assertEquals("\n Ann 9 2024-01-15 10:30:00\n Bob <b> null 2023-05-01 08:00:00", Files.readString(Path.of(out)));
      assertEquals(1, Programs.sessions(SERVER));
   }
}
