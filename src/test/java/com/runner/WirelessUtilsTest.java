/*
 * Drives WirelessUtils through exec, which takes a class name, a method name and the arguments as
 * JSON array text, and returns the result as text. The tests check those results and the intents
 * the calls start on the Robolectric activity. Each check of a started intent consumes that
 * intent, so the checks must follow the order of the calls.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class WirelessUtilsTest extends AppTest {
    /**
     * Takes the next intent the activity started and returns its action, or null when none is
     * left.
     */
    private String next() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction();
    }

    @Test
    public void switchesTheAdapterAndAsksTheSystem() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, btExists can still be true while btIsActive is false.
        shadowOf(adapter).setEnabled(false);
        assertEquals("true", exec("WirelessUtils", "btExists", "[]"));
        assertEquals("false", exec("WirelessUtils", "btIsActive", "[]"));

        // With false, only the system request is started; with true, the adapter is switched
        // directly, as the following btIsActive check shows.
        exec("WirelessUtils", "btActivate", "[false]");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, next());
        exec("WirelessUtils", "btActivate", "[true]");
        assertEquals("true", exec("WirelessUtils", "btIsActive", "[]"));
        exec("WirelessUtils", "btDeactivate", "[false]");
        assertEquals("android.bluetooth.adapter.action.REQUEST_DISABLE", next());
        exec("WirelessUtils", "btDeactivate", "[true]");
        assertEquals("false", exec("WirelessUtils", "btIsActive", "[]"));

        exec("WirelessUtils", "btSetup", "[]");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, next());
        exec("WirelessUtils", "btDiscoverable", "[]");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, next());
    }

    @Test
    public void listsPairedDevices() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The paired list is expected back as a JSON object that maps each device address to its
        // device name.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("Leitor");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        JSONObject devices = new JSONObject(exec("WirelessUtils", "btPairedDevices", "[]"));
        assertEquals("Leitor", devices.getString("00:11:22:33:44:66"));
    }

    @Test
    public void sharesAFileAndAText() throws Exception {
        File file = new File(activity.getFilesDir(), "recibo.pdf");
        file.createNewFile();
        // sendFile returns empty text and starts an ACTION_SEND that carries the file's Uri and
        // the given type.
        assertEquals("", exec("WirelessUtils", "sendFile", "[\"" + file.getPath() + "\", \"application/pdf\"]"));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        exec("WirelessUtils", "sendText", "[\"Assunto\", \"Corpo\"]");
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals("Assunto", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Corpo", send.getStringExtra(Intent.EXTRA_TEXT));
        // Only the start of the type is checked, so text/plain followed by any suffix passes.
        assertTrue(send.getType().startsWith("text/plain"));
    }
}
