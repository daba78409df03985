package jcs.xml.resultset;

import static jcs.Programs.RESULT_SET;
import static jcs.Programs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes RESULT_SET to a temp file and runs DoXml2Sql, Do2Vector and DoVectorOps on it. The
 * generated SQL script, the vector text and the edited document are checked. Column names that
 * differ only in case are renamed. A document naming another DTD, or cut short, is reported, and
 * no output is written.
 */
class ResultSetFilesTest {

   @TempDir
   Path dir;
   String in, out;

   @BeforeEach
   void files() throws Exception {
      in = Files.writeString(dir.resolve("rs.xml"), RESULT_SET).toString();
      out = dir.resolve("out").toString();
   }

   String output() throws Exception {
      return Files.readString(Path.of(out));
   }

   @Test
   void xml2SqlWritesTheTableAndItsInserts() throws Exception {
      // -T gives the table name used in create table and in every insert.
      run(DoXml2Sql::main, "-I", in, "-O", out, "-T", "people");
      String sql = output();
      // The expected script shows the following: display size becomes the varchar length, and
      // precision and scale become decimal (10, 2). The column named select is quoted. A column is
      // null unless its metadata says isNullable="false", so a missing attribute also gives null.
      assertTrue(sql.contains("create table people ( \n   NAME varchar (20) not null , \n   DEPT integer null , "
            + "\n   \"select\" datetime null , \n   AMOUNT decimal (10, 2) null \n)\n\ngo"), sql);
      // O'Neil's quote is doubled, the null DEPT becomes the bare word null, and the exponent
      // amount is left unquoted.
      assertTrue(sql.contains("insert into people values (\n   'O''Neil', \n   null, \n   '2024-01-16', \n   -1.5e3\n   )"), sql);
      // With no -G option the script ends with a go separator.
      assertTrue(sql.trim().endsWith("go"), sql);

      // Without -T the table is named T, and -G no leaves out every go separator.
      run(DoXml2Sql::main, "-I", in, "-O", out, "-G", "no");
      assertTrue(output().contains("create table T ("), output());
      assertFalse(output().contains("go"), output());
   }

   @Test
   void duplicateColumnNamesDifferingInCaseAreRenamed() throws Exception {
      // %s takes the column name; every column is varchar with display size 9.
      String meta = "<ColumnMetaData getColumnDisplaySize=\"9\" getColumnName=\"%s\" getColumnType=\"12\"/>";
      String xml = "<ResultSet><ResultSetMetaData>" + String.format(meta, "NAME") + String.format(meta, "NAME")
            + String.format(meta, "name") + String.format(meta, "Name") + "</ResultSetMetaData></ResultSet>";
      // The first NAME keeps its name; each later name that matches an earlier one when case is
      // ignored becomes the prefix Col plus its 1-based position, giving Col2, Col3 and Col4.
      String sql = new ResultSetXml(xml).toSqlScript("T", "Col", "no");
      assertTrue(sql.contains("NAME varchar (9) null , \n   Col2 varchar (9) null , \n   Col3 varchar (9) null , "
            + "\n   Col4 varchar (9) null"), sql);
   }

   @Test
   void toVectorWritesOneLinePerRow() throws Exception {
      run(Do2Vector::main, "-I", in, "-O", out);
      // The layout matches the query-based vector test; values are copied as written, so 12.50
      // keeps its trailing zero.
      assertEquals("\n Ann 9 2024-01-15 12.50\n O'Neil null 2024-01-16 -1.5e3\n Cy 10 2024-01-17 7", output());
   }

   @Test
   void vectorOpsSetsAColumnByIndexOrByName() throws Exception {
      // -R picks the row, -C the column index and -U the new value; the old value is printed and
      // the edited document is written to -O.
      String printed = run(DoVectorOps::main, "-I", in, "-O", out, "-R", "1", "-C", "0", "-U", "Olga");
      assertTrue(printed.contains("getColumn (1, 0) is 'O'Neil'"), printed);
      assertEquals("Olga", new ResultSetXml(output()).getColumn(1, 0));

      // -N picks the column by name instead of by index.
      printed = run(DoVectorOps::main, "-I", in, "-O", out, "-R", "2", "-N", "AMOUNT", "-U", "8");
      assertTrue(printed.contains("result.getColumn(2, AMOUNT) is 8"), printed);
      assertEquals("8", new ResultSetXml(output()).getColumn(2, "AMOUNT"));

      // DEPT in row 1 was null and now holds 4; reading it by index 1 shows that the name and the
      // index refer to the same column.
      printed = run(DoVectorOps::main, "-I", in, "-O", out, "-R", "1", "-N", "DEPT", "-U", "4");
      assertTrue(printed.contains("result.getColumn(1, DEPT) is 4"), printed);
      assertEquals("4", new ResultSetXml(output()).getColumn(1, 1));
   }

   @Test
   void anOtherDtdOrAMalformedFileIsReported() throws Exception {
      // Only the DTD name changes, and the resolver rejects it.
      Files.writeString(Path.of(in), RESULT_SET.replace("ResultSet.dtd", "other.dtd"));
      String printed = run(DoXml2Sql::main, "-I", in, "-O", out);
      assertTrue(printed.contains("Invalid external reference for ResultSetXml"), printed);

      // 200 characters end inside the metadata, so the parse fails and nothing is written.
      Files.writeString(Path.of(in), RESULT_SET.substring(0, 200));
      printed = run(Do2Vector::main, "-I", in, "-O", out);
      assertTrue(printed.contains("Parsing error"), printed);
      assertFalse(Files.exists(Path.of(out)));
   }
}
