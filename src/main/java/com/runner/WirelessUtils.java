/*
 * Runs named commands, each with a JSON argument array, against the Bluetooth adapter and
 * Android's share activities, and returns a string result. execute matches the action name and
 * calls one private helper. Queries return their answer as text, while commands that only start a
 * system screen or share sheet return null. The default adapter is looked up afresh on every call
 * rather than kept in a field. Screens and share sheets are started through the static
 * app.contexto, so that field must already be set when those commands run.
 */
package com.runner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WirelessUtils {
    
    /**
     * Gives true for every action name, including names that execute does not handle.
     */
    public boolean isSynch(String action) {
        return true;
    }
    
    /**
     * An unknown action name falls through to the final return null, which is the same value a
     * successful command with no answer gives.
     */
    public String execute(String action, JSONArray args){
        
        try {
            if (action.equals("btSetup")) {
                btSetup();
            } else if (action.equals("btPairedDevices")) {
                JSONObject devList = btGetPairedDevices(); 
                return devList.toString();
            } else if (action.equals("btExists")) {
                return String.valueOf(hasBluetooth()); 
            } else if (action.equals("btActivate")) {
                // getBoolean(0) throws a JSONException when the array has no first element; the
                // catch below turns that into its message as the result.
                activate(args.getBoolean(0));
            } else if (action.equals("btDeactivate")) {
                deactivate(args.getBoolean(0));
            } else if (action.equals("btIsActive")) {
                return String.valueOf(isActive()); 
            } else if (action.equals("sendFile")) {
                String fileName = args.getString(0);
            	String mimeType = args.getString(1);
                return sendFile(fileName, mimeType);
            } else if (action.equals("sendText")) {
                String subject = args.getString(0);
                String content = args.getString(1);
                sendText(subject, content);
            } else if (action.equals("btDiscoverable")) {
                makeDiscoverable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures come back as text in the place of a normal answer, so a caller must tell an
            // error message from a result by its content; getMessage may also be null.
            return e.getMessage();
        }
        return null;
    }
    
    private boolean isActive() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // False both on a device with no adapter and when the adapter exists but is switched off.
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }
    
    private void activate(boolean force) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
            return;
        // With force the adapter is switched on directly with no prompt; without it the system
        // enable screen is shown, and only while the adapter is still off.
        if (force){
            mBluetoothAdapter.enable();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                app.contexto.startActivity(enableBtIntent);
            }
        }
    }
    
    private void makeDiscoverable() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The discoverable request is started whether or not the adapter is on; only a missing
        // adapter skips it.
        if (mBluetoothAdapter != null) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            app.contexto.startActivity(enableBtIntent);
        }
    }
    
    private void deactivate(boolean force) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)
            return;
        // Same split as activate: force turns the adapter off at once, otherwise a request screen
        // is shown only while it is on.
        if (force){
            mBluetoothAdapter.disable();
        } else if (mBluetoothAdapter.isEnabled()){
            // The system asks the user to turn the adapter off.
            Intent disableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_DISABLE");
            app.contexto.startActivity(disableBtIntent);
        }
    }
    
    /**
     * Builds one entry per bonded device, keyed by its address with its name as the value; with no
     * adapter or no bonded devices the result is an empty object.
     */
    private JSONObject btGetPairedDevices() throws JSONException {
        JSONObject devList = new JSONObject();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    devList.put( device.getAddress(), device.getName());
                }
            }
        }
        return devList;
    }
    
    /**
     * The empty string returned means only that the share activity was started, not that the file
     * reached anyone.
     */
    private String sendFile(String fileName, String mimeType) throws IOException {
        File file = new File(fileName);
        Intent intent = new Intent();
        // ownerOnly false makes the file readable by all apps, so the receiver of the file Uri can
        // open it.
        file.setReadable(true, false);
        intent.setAction(Intent.ACTION_SEND);
        // if it is a ordinary file the type can be */*
        intent.setType(mimeType); 
        // The file is shared as a file Uri built from the path exactly as given, with no check
        // that it exists.
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        app.contexto.startActivity(intent);
        return "";
    }
    
    /**
     * Offers a subject and body as plain text through the system share chooser.
     */
    private void sendText(String subject, String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        app.contexto.startActivity(intent);
    }
    
    /**
     * Always shows the system enable screen, with no check for an adapter or whether it is already
     * on.
     */
    private void btSetup() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        app.contexto.startActivity(enableBtIntent);
    }
    
    private boolean hasBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null)
            return true;
        return false;
    }
}
