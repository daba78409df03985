package jcs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import jcs.Programs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Checks that the single-value query helpers return the one value of a one-row select, fail with
 * set messages on zero rows or on several rows, and leave no connection open.
 */
class ExecSqlTest {

   @Test
   void singleValueQueriesWantExactlyOneRow(@TempDir Path dir) throws Exception {
      // Each test gets a fresh folder, so table t does not exist yet and create table succeeds.
      Programs.database(dir);
      String server = "localhost:5000";
      ExecSql.statement("create table t (n int, s varchar(9))", server);
      ExecSql.statement("insert into t values (1, 'one')", server);
      ExecSql.statement("insert into t values (2, 'two')", server);
      assertEquals(2, ExecSql.querySingleInt("select n from t where s = 'two'", server));
      assertEquals("one", ExecSql.querySingleString("select s from t where n = 1", server));
      assertEquals("Select returned no rows",
            assertThrows(Exception.class, () -> ExecSql.querySingleInt("select n from t where n = 3", server)).getMessage());
      // With no where clause both rows match, which is the more-than-one-row case.
      assertEquals("Select returned more than one row",
            assertThrows(Exception.class, () -> ExecSql.querySingleString("select s from t", server)).getMessage());
      // Only the counting query's own session remains, so none of the helpers above, failing calls
      // included, left a connection open.
      assertEquals(1, Programs.sessions(server));
   }
}
