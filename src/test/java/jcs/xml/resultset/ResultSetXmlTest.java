package jcs.xml.resultset;

import static jcs.Programs.RESULT_SET;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Checks ResultSetXml on RESULT_SET: someString and allString with each comparison operator, nulls
 * treated as unknown, getting and setting columns by index or name, and the vector forms of the
 * data.
 */
class ResultSetXmlTest {

   @Test
   void someAndAllStringCompareEachOperator() throws Exception {
      ResultSetXml xml = new ResultSetXml(RESULT_SET); // NAME holds Ann, O'Neil, Cy
      assertEquals(true, xml.someString(0, "==", "Cy"));
      // Comparison is by string order: no name sorts before Ann, while O'Neil sorts after Cy.
      assertEquals(false, xml.someString(0, "<", "Ann"));
      assertEquals(true, xml.someString(0, ">", "Cy"));
      assertEquals(true, xml.someString(0, "<=", "Ann"));
      // None reaches P, since O'Neil sorts below it.
      assertEquals(false, xml.someString(0, ">=", "P"));
      assertEquals(true, xml.someString(0, "!=", "Ann"));
      assertEquals(true, xml.someString(0, "<>", "Ann"));

      // = is accepted as the same operator as ==.
      assertEquals(false, xml.allString(0, "=", "Ann"));
      assertEquals(false, xml.allString(0, "==", "Ann"));
      assertEquals(true, xml.allString(0, "!=", "Bob"));
      assertEquals(false, xml.allString(0, "<>", "Cy"));
      // Ann, O'Neil and Cy all sort below P.
      assertEquals(true, xml.allString(0, "<", "P"));
      assertEquals(false, xml.allString(0, ">", "Ann"));
      assertEquals(true, xml.allString(0, ">=", "Ann"));
      // O'Neil sorts above Cy, so not all rows satisfy <=.
      assertEquals(false, xml.allString(0, "<=", "Cy"));
      // An unknown operator throws rather than returning false.
      assertThrows(Exception.class, () -> xml.allString(0, "~", "Cy"));
   }

   @Test
   void aNullColumnIsNullUnlessAnotherValueDecides() throws Exception {
      ResultSetXml xml = new ResultSetXml(RESULT_SET); // DEPT holds 9, null, 10
      // Column 1 is DEPT; row 1 holds the null.
      assertNull(xml.getColumn(1, 1));
      // No value matches and one is null, so the answer is null rather than false.
      assertNull(xml.someString(1, "==", "11"));
      // One true comparison decides someString even though another value is null.
      assertEquals(true, xml.someString(1, "==", "10"));
      // 10 differs from 9, and that false decides allString despite the null.
      assertEquals(false, xml.allString(1, "==", "9"));
      // Only rows 0 to 2 exist; row 5 gives null.
      assertNull(xml.getColumn(5, 0));
      // The regex removes each Row line, since . does not match a newline; with no rows, allString
      // answers null.
      assertNull(new ResultSetXml(RESULT_SET.replaceAll("<Row>.*</Row>", "")).allString(0, "==", "Ann"));
   }

   @Test
   void getAndSetColumnByIndexOrName() throws Exception {
      ResultSetXml xml = new ResultSetXml(RESULT_SET);
      assertEquals("12.50", xml.getColumn(0, "AMOUNT"));
      // One value is set by index and one by name; the second is then read back after toString and
      // a fresh parse.
      xml.setColumn(0, 3, "13");
      xml.setColumn(2, "NAME", "Di");
      assertEquals("13", xml.getColumn(0, 3));
      assertEquals("Di", new ResultSetXml(xml.toString()).getColumn(2, 0));
      // An unknown column name throws.
      assertThrows(Exception.class, () -> xml.setColumn(0, "NONE", "3"));
   }

   @Test
   void vectorFormsOfTheResultSet() throws Exception {
      ResultSetVector v = new ResultSetXml(RESULT_SET).toResultSetVector();
      assertEquals(3, v.rowCount());
      assertEquals(4, v.columnCount());
      assertArrayEquals(new String[] {"Ann", "O'Neil", "Cy"}, v.columnArray(0));
      // The null DEPT stays null in the row array.
      assertArrayEquals(new String[] {"O'Neil", null, "2024-01-16", "-1.5e3"}, v.rowArray(1));
      // Values are joined with a comma and two spaces, and rows with a space, newline and space.
      assertEquals("Ann,  9,  2024-01-15,  12.50 \n O'Neil,  null,  2024-01-16,  -1.5e3 \n Cy,  10,  2024-01-17,  7",
            v.toString());
      // The first argument separates rows and the second separates values.
      assertEquals("Ann|9|2024-01-15|12.50/O'Neil|null|2024-01-16|-1.5e3/Cy|10|2024-01-17|7", v.toStringTable("/", "|"));
      // Only columns 0 to 3 exist, so column 4 gives null.
      assertNull(v.columnArray(4));
   }
}
