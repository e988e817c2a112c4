/*
 * Drives the Database bridge service, whose handles are strings placed unquoted inside later
 * argument arrays. open() creates table t with ID, NAME and PRICE; count() reads count(*) through
 * rawQuery, next and field. Tests cover bind arguments, two statements in one string, row JSON
 * with a _metadata list, cursor moves, cursors closed by hasdata or close, a cap on open cursors,
 * transactions, and refusing a database name that climbs out of its folder.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DatabaseTest extends AppTest {
    private String open() throws Exception {
        // The handle returned here is spliced raw into the JSON of later calls.
        String handle = exec("Database", "openOrCreateDatabase", "[\"t.db\"]");
        exec("Database", "execSQL", "[" + handle + ", \"create table t (ID integer primary key, NAME text, PRICE real)\"]");
        return handle;
    }

    private String count(String handle) throws Exception {
        String cursor = exec("Database", "rawQuery", "[" + handle + ", \"select count(*) from t\"]");
        exec("Database", "next", "[" + cursor + "]");
        // field takes a column as a 1-based position string or a name, plus the type to read it
        // as.
        return exec("Database", "field", "[" + cursor + ", \"1\", \"integer\"]");
    }

    @Test
    public void opensAndChangesWithBindArgsAndBatches() throws Exception {
        String handle = open();
        assertEquals("1", exec("Database", "execSQL", "[\"{}\", \"insert into t values (?, ?, ?)\", [5, \"e\", 1.5]]"));
        // Two statements glued in one string both run. The empty value in values(1,,2) stores a
        // null NAME, and the commas and newline inside the quoted 'b,,\nc' survive.
        assertEquals("1", exec("Database", "execSQL",
                "[" + handle + ", \"insert or replace into t values(1,,2)insert or replace into t values(2,'b,,\\nc',3)\"]"));
        assertEquals("1", exec("Database", "execSQL", "[" + handle + ", \"insert or replace into t values (?, ?, ?)\", [6, \"f\", 2]]"));

        // The string bind "3" still compares with the integer IDs, giving rows 1 and 2 in ID
        // order.
        String cursor = exec("Database", "rawQuery", "[" + handle + ", \"select * from t where ID < ? order by ID\", [\"3\"]]");
        JSONObject row = new JSONObject(exec("Database", "next", "[" + cursor + "]"));
        assertEquals(1, row.getInt("ID"));
        // A null column is left out of the row JSON, while _metadata still lists every column in
        // table order.
        assertFalse(row.has("NAME"));
        assertEquals(new JSONArray("[\"ID\",\"NAME\",\"PRICE\"]").toString(), row.getJSONArray("_metadata").toString());
        // field on a null column answers with the text "null".
        assertEquals("null", exec("Database", "field", "[" + cursor + ", \"NAME\", \"text\"]"));
        assertEquals("b,,\nc", new JSONObject(exec("Database", "next", "[" + cursor + "]")).getString("NAME"));
        // next past the last row answers "false".
        assertEquals("false", exec("Database", "next", "[" + cursor + "]"));
        // Rows 5, 1, 2 and 6 were stored, so the count is 4.
        assertEquals("4", count(handle));
        cursor = exec("Database", "rawQuery", "[" + handle + ", \"select ID from t where NAME = ?\", [\"f\"]]");
        exec("Database", "first", "[" + cursor + "]");
        assertEquals("6", exec("Database", "field", "[" + cursor + ", \"1\", \"integer\"]"));
    }

    @Test
    public void walksTheRowsOfAQuery() throws Exception {
        String handle = open();
        exec("Database", "execSQL", "[" + handle + ", \"insert into t values (1, 'a', 2.5), (2, 'b', 3.5)\"]");
        String cursor = exec("Database", "rawQuery", "[" + handle + ", \"select * from t order by ID\"]");

        // first, last, next and previous answer "true" or "false" for whether the cursor landed on
        // a row.
        assertEquals("3", exec("Database", "getColumnCount", "[" + cursor + "]"));
        assertEquals("true", exec("Database", "first", "[" + cursor + "]"));
        assertEquals("true", exec("Database", "hasdata", "[" + cursor + "]"));
        // The lowercase name finds the NAME column.
        assertEquals("a", exec("Database", "field", "[" + cursor + ", \"name\", \"text\"]"));
        assertEquals("1", exec("Database", "field", "[" + cursor + ", \"1\", \"integer\"]"));
        assertEquals("2.5", exec("Database", "field", "[" + cursor + ", \"3\", \"float\"]"));
        // On row 1 of two, last is "false"; after next it is "true"; previous lands on row 1, and
        // a second previous moves before the first row.
        assertEquals("false", exec("Database", "last", "[" + cursor + "]"));
        exec("Database", "next", "[" + cursor + "]");
        assertEquals("true", exec("Database", "last", "[" + cursor + "]"));
        assertEquals("true", exec("Database", "previous", "[" + cursor + "]"));
        assertEquals("false", exec("Database", "previous", "[" + cursor + "]"));
        // Off its rows: hasdata closes the cursor, and its handle is gone.
        assertEquals("false", exec("Database", "hasdata", "[" + cursor + "]"));
        // A call with a closed handle answers null and sends handleException to the page.
        assertNull(exec("Database", "getColumnCount", "[" + cursor + "]"));
        assertEquals("handleException", lastTarget().getString("funName"));

        String other = exec("Database", "rawQuery", "[" + handle + ", \"select * from t\"]");
        // close answers null and drops the handle.
        assertNull(exec("Database", "close", "[" + other + "]"));
        assertNull(exec("Database", "getColumnCount", "[" + other + "]"));
    }

    @Test
    public void closesTheOldestCursorsPastThirty() throws Exception {
        String handle = open();
        // 31 cursors are opened in all; the first is closed and the newest still works.
        String oldest = exec("Database", "rawQuery", "[" + handle + ", \"select * from t\"]");
        String newest = null;
        for (int i = 0; i < 30; i++) {
            newest = exec("Database", "rawQuery", "[" + handle + ", \"select * from t\"]");
        }
        assertEquals("3", exec("Database", "getColumnCount", "[" + newest + "]"));
        assertNull(exec("Database", "getColumnCount", "[" + oldest + "]"));
    }

    @Test
    public void rollsBackAndCommitsTransactions() throws Exception {
        String handle = open();
        exec("Database", "beginTransaction", "[" + handle + "]");
        exec("Database", "execSQL", "[" + handle + ", \"insert into t values (1, 'a', 1)\"]");
        // After the rollback the insert is gone, so the count is 0.
        exec("Database", "rollbackTransaction", "[" + handle + "]");
        assertEquals("0", count(handle));

        exec("Database", "beginTransaction", "[" + handle + "]");
        exec("Database", "execSQL", "[" + handle + ", \"insert into t values (1, 'a', 1)\"]");
        exec("Database", "commitTransaction", "[" + handle + "]");
        assertEquals("1", count(handle));

        // releaseMemory answers a whole number; parseInt throws if it does not.
        Integer.parseInt(exec("Database", "releaseMemory", "[]"));
    }

    @Test
    public void refusesANameOutsideItsFolderAndTellsThePage() throws Exception {
        // A name with ".." is refused with null, and handleException gets the message, service and
        // action.
        assertNull(exec("Database", "openOrCreateDatabase", "[\"../x.db\"]"));
        JSONObject target = lastTarget();
        assertEquals("handleException", target.getString("funName"));
        assertEquals("[\"Invalid database name\",\"Database\",\"openOrCreateDatabase\"]", target.getJSONArray("funArgs").toString());
    }
}
