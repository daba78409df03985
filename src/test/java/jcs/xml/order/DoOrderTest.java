/*
 * Drives DoOrder's main on order files in a temp folder; each call reads -I and writes out.xml.
 * The tests check the printed Old and New lines and the written document for header updates, item
 * updates, deletes and appends. They also check that text keeps its platform-charset characters.
 * When the document refers to another DTD or is malformed, an error is printed and no output file
 * is written.
 */
package jcs.xml.order;

import static jcs.Programs.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import jcs.xml.JXml;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DoOrderTest {

   /**
    * Two items; only the second has a unit attribute, so item edits can be checked against an item
    * with a unit and one without.
    */
   static final String BODY = "<Order><Date>2024-01-15</Date><CustomerId>C1</CustomerId>"
         + "<CustomerName>Acme</CustomerName>"
         + "<Item><ItemId>I1</ItemId><ItemName>Bolt</ItemName><Quantity>10</Quantity></Item>"
         + "<Item><ItemId>I2</ItemId><ItemName>Nut</ItemName><Quantity unit=\"12\">3</Quantity></Item></Order>";

   @TempDir
   Path dir;
   /**
    * withDtd names order.dtd as its system DTD, which the parser's entity resolver must supply;
    * plain has no DOCTYPE, so no resolving happens.
    */
   String withDtd, plain;

   @BeforeEach
   void files() throws Exception {
      withDtd = Files.writeString(dir.resolve("dtd.xml"), "<!DOCTYPE Order SYSTEM \"order.dtd\">\n" + BODY).toString();
      plain = Files.writeString(dir.resolve("plain.xml"), BODY).toString();
   }

   String out() throws Exception {
      return Files.readString(dir.resolve("out.xml"));
   }

   /**
    * Puts the -I and -O pairs in front of the caller's arguments; for example order(plain, "-A",
    * "deleteitem") builds six arguments.
    */
   String order(String file, String... args) {
      String[] all = new String[args.length + 4];
      System.arraycopy(new String[] {"-I", file, "-O", dir.resolve("out.xml").toString()}, 0, all, 0, 4);
      System.arraycopy(args, 0, all, 4, args.length);
      return run(DoOrder::main, all);
   }

   @Test
   void updateHeaderPrintsOldAndNewAndWritesThem() throws Exception {
      String printed = order(withDtd, "-A", "updateheader", "-DATE", "2024-02-01", "-CID", "C2", "-CNAME", "Bobs");
      assertTrue(printed.contains("Old: Date(2024-01-15) CustomerId(C1) CustomerName(Acme)"), printed);
      assertTrue(printed.contains("New: Date(2024-02-01) CustomerId(C2) CustomerName(Bobs)"), printed);
      assertTrue(out().contains("<CustomerName>Bobs</CustomerName>"));

      // Replacing the name with nothing leaves an empty CustomerName element, so the update must
      // still work when the element has no text to replace.
      String empty = Files.writeString(dir.resolve("empty.xml"), BODY.replace("Acme", "")).toString();
      printed = order(empty, "-A", "updateheader", "-DATE", "2024-02-01", "-CID", "C2", "-CNAME", "Bobs");
      assertTrue(printed.contains("New: Date(2024-02-01) CustomerId(C2) CustomerName(Bobs)"), printed);
   }

   @Test
   void textOutsideAsciiSurvivesAnEditInThePlatformCharset() throws Exception {
      Charset platform = Charset.defaultCharset(); // the build runs the tests on GB18030
      String file = Files.writeString(dir.resolve("c.xml"), BODY.replace("Acme", "Café 中文"), platform).toString();
      // The edit touches only an item, so the header's non-ASCII name must be written back
      // unchanged in the same charset.
      order(file, "-A", "updateitem", "-INUM", "0", "-IID", "I9", "-INAME", "Washer", "-QUANT", "7");
      assertTrue(Files.readString(dir.resolve("out.xml"), platform).contains("<CustomerName>Café 中文</CustomerName>"));
   }

   @Test
   void updateItemChangesTheNumberedItem() throws Exception {
      // INUM 1 picks Nut, the second item, so items are numbered from 0.
      String printed = order(plain, "-A", "updateitem", "-INUM", "1", "-IID", "I9", "-INAME", "Washer", "-QUANT", "7");
      assertTrue(printed.contains("Old: ItemId(I2) ItemName(Nut) Quantity(3)"), printed);
      assertTrue(printed.contains("New: ItemId(I9) ItemName(Washer) Quantity(7)"), printed);
      assertTrue(out().contains("<ItemName>Washer</ItemName>"));
      // The other item must be left as it was.
      assertTrue(out().contains("<ItemName>Bolt</ItemName>"));
   }

   @Test
   void deleteItemRemovesItOrReportsAMissingOne() throws Exception {
      order(withDtd, "-A", "deleteitem", "-INUM", "0");
      assertFalse(out().contains("Bolt"));
      assertTrue(out().contains("Nut"));
      // Deleted so the next check can tell whether the failing call wrote a file.
      Files.delete(dir.resolve("out.xml"));

      // Only items 0 and 1 exist, so 5 is reported as missing and nothing is written.
      String printed = order(withDtd, "-A", "deleteitem", "-INUM", "5");
      assertTrue(printed.contains("Item number 5 not found"), printed);
      assertFalse(Files.exists(dir.resolve("out.xml")));
   }

   @Test
   void appendItemWritesAUnitOtherThanOne() throws Exception {
      order(plain, "-A", "appenditem", "-IID", "I3", "-INAME", "Gear", "-QUANT", "2");
      // Without -UNIT no unit attribute is written, and the new item's elements are laid out on
      // indented lines.
      assertTrue(out().contains("<ItemName>Gear</ItemName>\n        <Quantity>2</Quantity>"), out());
      // A unit other than 1 is written as an attribute of Quantity.
      order(withDtd, "-A", "appenditem", "-IID", "I4", "-INAME", "Box", "-QUANT", "1", "-UNIT", "6");
      assertTrue(out().contains("<Quantity unit=\"6\">1</Quantity>"), out());
   }

   @Test
   void externalEntitiesOtherThanTheDtdAndMalformedTextFailTheParse() throws Exception {
      // Only order.dtd is answered; any other system id makes the resolver's call fail.
      String other = Files.writeString(dir.resolve("o.xml"), "<!DOCTYPE Order SYSTEM \"other.dtd\">" + BODY).toString();
      // No -INUM is given; the parse fails before any item is looked up.
      String printed = order(other, "-A", "deleteitem");
      assertTrue(printed.contains("Invalid external reference"), printed);

      // The first 40 characters end inside an element, so the document is not well-formed.
      String broken = Files.writeString(dir.resolve("b.xml"), BODY.substring(0, 40)).toString();
      assertTrue(order(broken, "-A", "deleteitem").contains("Parsing error"));
      // Neither failing call wrote an output file.
      assertFalse(Files.exists(dir.resolve("out.xml")));

      // A plain JXml has no answer for order.dtd, so it fails with its own message, unlike the
      // order document's message above.
      Exception e = assertThrows(Exception.class, () -> new JXml("<!DOCTYPE a SYSTEM \"order.dtd\"><a/>").parse());
      assertTrue(e.getMessage().contains("Unknown external entity"), e.getMessage());
   }
}
