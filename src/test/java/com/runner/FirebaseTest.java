/*
 * Runs the FirebaseDatabaseUtils and GeoFireUtils bridge services against FirebaseDatabase, each
 * test under a fresh random node so data from other runs never mixes in. Results reach the page as
 * execFuncOnTarget calls, read through sent(). read() calls readData and reduces the result to its
 * child keys, sorted and joined with commas, so checks do not depend on JSON key order. writeData
 * with an empty key or "null" stores the value under a generated key and returns that key.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class FirebaseTest extends AppTest {
    private String node;

    @Before
    public void connect() throws Exception {
        node = "shop-" + UUID.randomUUID();
        // connect must answer "true" before every test.
        assertEquals("true", exec("FirebaseDatabaseUtils", "connect", "[]"));
    }

    private JSONArray sent() throws Exception {
        return lastTarget().getJSONArray("funArgs");
    }

    private String read(String path, String filter, String order, String orderData) throws Exception {
        // readData's arguments are window, function, argument slots, path, filter JSON, order
        // letter and order child.
        exec("FirebaseDatabaseUtils", "readData", "[\"form1\", \"onRead\", [null], \"" + path + "\", " + filter + ", " + order + ", " + orderData + "]");
        JSONObject data = sent().getJSONObject(0);
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        return String.join(",", keys);
    }

    @Test
    public void writesAndReadsANode() throws Exception {
        String key = exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"\", \"{\\\"a\\\":1}\"]");
        assertNotNull(key);
        exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"note\", \"texto\"]");
        String pushed = exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"null\", \"b\"]");
        // The filter string "null" means no filter, so the whole node comes back.
        exec("FirebaseDatabaseUtils", "readData", "[\"form1\", \"onRead\", [null], \"" + node + "\", \"null\", null, null]");
        JSONObject data = sent().getJSONObject(0);
        // An object string is stored as an object and a plain string as a string; the key "null"
        // made no child of that name.
        assertEquals(1, data.getJSONObject(key).getInt("a"));
        assertEquals("texto", data.getString("note"));
        assertEquals("b", data.getString(pushed));
        assertFalse(data.has("null"));

        exec("FirebaseDatabaseUtils", "readData", "[\"form1\", \"onRead\", [null], \"" + node + "/note\", null, null, null]");
        // A read of a child path comes back wrapped under the child's own key.
        assertEquals("{\"note\":\"texto\"}", sent().getJSONObject(0).toString());
    }

    @Test
    public void ordersAndFilters() throws Exception {
        exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"a\", \"{\\\"price\\\":10,\\\"name\\\":\\\"pen\\\"}\"]");
        exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"b\", \"{\\\"price\\\":2.5,\\\"name\\\":\\\"ink\\\"}\"]");
        exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"c\", \"{\\\"price\\\":30,\\\"name\\\":\\\"bag\\\"}\"]");
        // Ordered by child price (a 10, b 2.5, c 30): first 2 gives the two lowest, a and b; last
        // 1 gives c; startWith 10 keeps prices of 10 or more, a and c; endsWith 10 keeps 10 or
        // less, a and b.
        assertEquals("a,b", read(node, "\"{\\\"first\\\":2}\"", "\"F\"", "\"price\""));
        assertEquals("c", read(node, "\"{\\\"last\\\":1}\"", "\"F\"", "\"price\""));
        assertEquals("b", read(node, "\"{\\\"equalTo\\\":2.5}\"", "\"F\"", "\"price\""));
        assertEquals("a,c", read(node, "\"{\\\"startWith\\\":10}\"", "\"F\"", "\"price\""));
        assertEquals("a,b", read(node, "\"{\\\"endsWith\\\":10}\"", "\"F\"", "\"price\""));
        assertEquals("b", read(node, "\"{\\\"equalTo\\\":\\\"ink\\\"}\"", "\"F\"", "\"name\""));
        // Order "C" orders by key, so startWith "b" keeps b and c.
        assertEquals("b,c", read(node, "\"{\\\"startWith\\\":\\\"b\\\"}\"", "\"C\"", "null"));

        // Written through the SDK to store real booleans under flags.
        FirebaseDatabase.getInstance().getReference(node + "/flags").setValue(Collections.singletonMap("x", true));
        FirebaseDatabase.getInstance().getReference(node + "/flags/y").setValue(false);
        // Order "V" orders by value: false sorts before true, so first 1 gives y, and equalTo true
        // gives x.
        assertEquals("y", read(node + "/flags", "\"{\\\"first\\\":1}\"", "\"V\"", "null"));
        assertEquals("x", read(node + "/flags", "\"{\\\"equalTo\\\":true}\"", "\"V\"", "null"));
        exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"d\", \"{\\\"price\\\":10000000000}\"]");
        // A price past the int range is still matched exactly.
        assertEquals("d", read(node, "\"{\\\"equalTo\\\":10000000000}\"", "\"F\"", "\"price\""));
    }

    @Test
    public void monitorsAddsChangesAndRemovals() throws Exception {
        // Each event sends a letter (A added, U updated, D removed), the child as a key-to-value
        // object, and the key; the removal carries the last value.
        exec("FirebaseDatabaseUtils", "monitoring", "[\"form1\", \"onEvent\", [], \"" + node + "\", null, null, null]");
        exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"k1\", \"um\"]");
        assertEquals("[\"A\",{\"k1\":\"um\"},\"k1\"]", sent().toString());
        exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"k1\", \"dois\"]");
        assertEquals("[\"U\",{\"k1\":\"dois\"},\"k1\"]", sent().toString());
        FirebaseDatabase.getInstance().getReference(node + "/k1").setValue(null);
        assertEquals("[\"D\",{\"k1\":\"dois\"},\"k1\"]", sent().toString());

        exec("FirebaseDatabaseUtils", "stopMonitoring", "[\"" + node + "\"]");
        // After stopMonitoring the page is reset, and a new write must leave it untouched.
        webView.loadUrl("about:blank");
        exec("FirebaseDatabaseUtils", "writeData", "[\"" + node + "\", \"k2\", \"tres\"]");
        assertEquals("about:blank", lastJs());
    }

    @Test
    public void keepsTheWriteForTheDisconnect() throws Exception {
        // onDisconnect only queues the write: the node stays empty until the client goes offline.
        exec("FirebaseDatabaseUtils", "onDisconnect", "[\"" + node + "/status\", \"{\\\"online\\\":false}\"]");
        assertEquals("", read(node, "null", "null", "null"));
        FirebaseDatabase.getInstance().goOffline();
        assertEquals("status", read(node, "null", "null", "null"));
    }

    @Test
    public void watchesPositionsInAnArea() throws Exception {
        // setPosition reports true to its function once the position is stored.
        exec("GeoFireUtils", "setPosition", "[\"form1\", \"onSet\", [null], \"" + node + "\", \"t1\", \"-23.55\", \"-46.63\"]");
        assertEquals(true, sent().getBoolean(0));

        // watch takes a centre and a radius; t1, already inside, comes first as "enter", with its
        // key in the third slot.
        exec("GeoFireUtils", "watch", "[\"form1\", \"onArea\", [], \"" + node + "\", \"-23.55\", \"-46.63\", \"2\"]");
        assertEquals("enter", sent().getString(0));
        assertEquals("t1", sent().getString(2));
        // The empty function name makes setPosition send nothing itself, so the call seen is the
        // watch's: a small move inside is "moved", a move far away is "exit" with an empty object.
        exec("GeoFireUtils", "setPosition", "[\"form1\", \"\", [null], \"" + node + "\", \"t1\", \"-23.551\", \"-46.631\"]");
        assertEquals("moved", sent().getString(0));
        exec("GeoFireUtils", "setPosition", "[\"form1\", \"\", [null], \"" + node + "\", \"t1\", \"-22.9\", \"-43.2\"]");
        assertEquals("[\"exit\",{},\"t1\"]", sent().toString());

        exec("GeoFireUtils", "stopWatching", "[]");
        webView.loadUrl("about:blank");
        // After stopWatching, the same setPosition leaves the page as it was.
        exec("GeoFireUtils", "setPosition", "[\"form1\", \"\", [null], \"" + node + "\", \"t1\", \"-23.55\", \"-46.63\"]");
        assertEquals("about:blank", lastJs());
    }
}
