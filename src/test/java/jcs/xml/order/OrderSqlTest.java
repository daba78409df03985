/*
 * Loads the order schema into a fresh database and seeds one customer and two items. It then
 * checks that createOrderTable leaves an existing table and its rows alone. It also checks that an
 * order written by order2Sql comes back through DoOrder's sql2order with names filled in from the
 * database and the units kept. A customer with no order gives a placeholder document.
 */
package jcs.xml.order;

import static jcs.Programs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import jcs.Programs;
import jcs.util.ExecSql;
import jcs.util.FileUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OrderSqlTest {

   static final String SERVER = "localhost:5000";

   @TempDir
   Path dir;

   @BeforeEach
   void database() throws Exception {
      Programs.database(dir);
      // The schema file path is relative, so the tests must run with the project root as the
      // working directory.
      ExecSql.statement(FileUtil.file2String("src/main/resources/order-schema.sql"), SERVER);
      ExecSql.statement("insert into customers values ('C1', 'Acme Ltd')", SERVER);
      ExecSql.statement("insert into items values ('I1', 'Bolt')", SERVER);
      ExecSql.statement("insert into items values ('I2', 'Nut')", SERVER);
   }

   @Test
   void createOrderTableKeepsAnExistingTable() throws Exception {
      OrderXml.createOrderTable("orders", SERVER);
      ExecSql.statement("insert into orders values ('C1', '2024-01-15', 'I1', 4, 1)", SERVER);
      // The row count stays at 1, so a second call neither drops nor empties the table.
      OrderXml.createOrderTable("orders", SERVER);
      assertEquals(1, ExecSql.querySingleInt("select count(*) from orders", SERVER));
   }

   @Test
   void sql2OrderBuildsTheOrderThatOrder2SqlWrote() throws Exception {
      OrderXml.createOrderTable("orders", SERVER);
      // The order carries the name Acme, but sql2order prints Acme Ltd, so the customer name is
      // read from the customers table and not from the stored order.
      OrderXml order = new OrderXml(OrderXml.emptyOrder("2024-01-15", "C1", "Acme"));
      order.appendItem("I1", "Bolt", "10", "1");
      order.appendItem("I2", "Nut", "3", "12");
      order.order2Sql("orders", SERVER);

      String out = dir.resolve("order.xml").toString();
      String printed = run(DoOrder::main, "-A", "sql2order", "-DATE", "2024-01-15", "-CID", "C1", "-S", SERVER, "-O", out);
      assertTrue(printed.contains("CustomerName: Acme Ltd"), printed);
      OrderXml read = new OrderXml(Files.readString(Path.of(out)));
      assertEquals("Bolt", read.getItemElement(0, "ItemName"));
      // The unit 1 comes back as an empty attribute while 12 is kept, so a unit of 1 is not
      // carried into the rebuilt document.
      assertEquals("", read.getItemAttribute(0, "Quantity", "unit"));
      assertEquals("3", read.getItemElement(1, "Quantity"));
      assertEquals("12", read.getItemAttribute(1, "Quantity", "unit"));

      // C9 has no stored order, so the document written has a *** name and an item with an empty
      // ItemId.
      run(DoOrder::main, "-A", "sql2order", "-DATE", "2024-01-15", "-CID", "C9", "-S", SERVER, "-O", out);
      read = new OrderXml(Files.readString(Path.of(out)));
      assertEquals("***", read.getOrderElement("CustomerName"));
      assertEquals("", read.getItemElement(0, "ItemId"));
      // Both order2Sql and the two sql2order runs closed their connections.
      assertEquals(1, Programs.sessions(SERVER));
   }
}
