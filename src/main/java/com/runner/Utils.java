/*
 * execute dispatches string actions with JSON arguments to helpers for Bluetooth printing,
 * SharedPreferences storage, notifications, sound, alerts and opening URLs. Most actions return
 * ""; getallpreferences and isInBackground return data. The Bluetooth socket lives in btSocket
 * between calls: connectBT opens it, sendTextBt writes to it, and disconnectBt closes and clears
 * it. createNotification stores a rule and its parameters in the "notificationRule" preferences;
 * returnNotificationRule later reads them, passes them to aSyncReturn when a rule is set, and
 * clears them, so each stored rule is reported once.
 */
package com.runner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dralenor.jana.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils extends app {
    /**
     * Fetched once when the class loads; getDefaultAdapter gives null on a device with no
     * Bluetooth.
     */
    private static final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Kept between calls so an open connection is reused; disconnectBt closes it and sets it back
     * to null.
     */
    private BluetoothSocket btSocket = null;

    /**
     * Arguments are read with get(i).toString(), so numbers and booleans arrive as text; a missing
     * index throws JSONException, and an unknown action returns "".
     */
    public String execute(String action, JSONArray args) throws JSONException {
        if(action.equals("printTextBT")){
            String printerName = args.get(0).toString();
            String content = args.get(1).toString();
            printTextBT(printerName, content);
        }
        else if(action.equals("connectBT")){
            String printName = args.get(0).toString();
            connectBT(printName);
        }
        else if(action.equals("disconnectBt")){
            disconnectBt();
        }
        else if (action.equals("createsharedpreferences")){
            String mypreference = args.get(0).toString();
            String valor = args.get(1).toString();
            createsharedpreferences(mypreference, valor);
        }
        else if (action.equals("startPlaying")){
            String caminho = args.get(0).toString();
            startPlaying(caminho);
        }
        else if (action.equals("getallpreferences")){
            String mypreference = args.get(0).toString();
            return getallpreferences(mypreference);
        }
        else if (action.equals("clearpreferences")){
            String mypreference = args.get(0).toString();
            clearpreferences(mypreference);
        }
        else if (action.equals("systemExit")){
            systemExit();
        }
        else if (action.equals("showAlert")){
            String title = args.get(0).toString();
            String mensagem = args.get(1).toString();
            alertshow(title, mensagem);
        }
        else if (action.equals("isInBackground")){
            return isInBackground();
        }
        else if (action.equals("createNotification")){
            createNotification(args);
        }
        else if (action.equals("returnNotification")){
            returnNotificationRule();
        }
        else if (action.equals("openUrl")) {
            String url = args.get(0).toString();
            openUrl(url);
        }
        return "";
    }

    public void systemExit(){
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    /**
     * Gives "true" or "false", the text of the inherited status flag.
     */
    private String isInBackground() {
        return String.valueOf(status);
    }

    /**
     * Built on contexto; the single OK button only dismisses the dialog.
     */
    public void alertshow(String title, String mensagem){

        AlertDialog.Builder alert = new AlertDialog.Builder(contexto);
        alert.setTitle(title);
        alert.setMessage(mensagem);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialogo = alert.create();
        dialogo.show();
    }

    /**
     * Argument layout: [0] rule or the text "null", [1] array of params or "null", [2] title, [3]
     * text, [4] auto-cancel, [5] ongoing, [6] notification id.
     */
    public void createNotification(JSONArray args) throws JSONException {
        String notificationRule;
        try {

            NotificationCompat.Builder notification = new NotificationCompat.Builder(contexto)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(args.getString(2))
                    .setContentText(args.getString(3))
                    .setAutoCancel(args.getBoolean(4))
                    .setOngoing(args.getBoolean(5));

            // Tapping reopens the app class with the extra set; CLEAR_TOP with SINGLE_TOP brings a
            // running instance to the front rather than stacking a new one.
            Intent resultIntent = new Intent(contexto, app.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("startedFromNotification", true);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(contexto, 0, resultIntent, 0);

            notification.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);

            SharedPreferences sharedPreferences = contexto.getSharedPreferences("notificationRule", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The text "null" becomes a real null, which the editor treats as removing the key, so
            // returnNotificationRule then falls back to its default "null".
            notificationRule = args.getString(0).equals("null") ? null : args.getString(0);
            editor.putString("notificationRule", notificationRule);
            editor.commit();
            // A fresh editor is used for the second write after the first commit.
            editor = sharedPreferences.edit();

            ArrayList<String> list = new ArrayList<String>();
            JSONArray param = null;
            if (!args.get(1).toString().equals("null"))
                param = args.getJSONArray(1);

            if(param != null){
                int len = param.length();
                for (int i=0;i<len;i++){
                    list.add(param.get(i).toString());
                }
            }
            // Stored as a set, so duplicate params collapse into one and their order is not kept.
            editor.putStringSet("notificationParams",new HashSet<String>(list));
            editor.commit();

            // The flag is also put into app.Extra only when app.status is false.
            if(!app.status)
                app.Extra.put("startedFromNotification",true);

            // Posting with an id already shown replaces that notification.
            mNotificationManager.notify(args.getInt(6), notification.build());

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Does nothing when the preferences are empty. Missing params default to a one-item set. Rule
     * "R" with params {"a"} sends "R" and ["a"] through aSyncReturn; a rule of "null" sends
     * nothing but still clears the preferences.
     */
    public static void returnNotificationRule() throws JSONException {
        SharedPreferences sharedPreferences = contexto.getSharedPreferences("notificationRule", Context.MODE_PRIVATE);

        if (sharedPreferences.getAll().size() != 0) {
            String notificationRule = sharedPreferences.getString("notificationRule", "null");
            JSONArray newList = new JSONArray();
            Set<String> list = sharedPreferences.getStringSet("notificationParams", new HashSet<String>(Arrays.asList("Aplicativo aberto após exibir notificação.")));
            int len = list.size();

            for (int i=0;i<len;i++){
                // The set is turned into an array on each pass, and the element is taken by index.
                newList.put(list.toArray()[i]);
            }
            try {
                if(!notificationRule.equals("null"))
                    aSyncReturn(getJSONTargetReturn("{00000000-0000-0000-0000-000000000000}", notificationRule, newList));

            } catch (JSONException e) {
                throw e;
            }
            // Clearing after the report means a rule is replayed only once.
            sharedPreferences.edit().clear().commit();
        }
    }

    /**
     * The key is the time of day as HHmmss, so 14:05:09 gives "140509". Two calls in the same
     * second, or at the same time on another day, overwrite each other.
     */
    public void createsharedpreferences(String mypreference, String valor){
        SharedPreferences sharedpreferences = contexto.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());

        editor.putString(timeStamp, valor);

        editor.commit();
    }

    public void clearpreferences(String caractere){
        SharedPreferences sharedpreferences = contexto.getSharedPreferences(caractere, Context.MODE_PRIVATE);

        sharedpreferences.edit().clear().commit();

    }

    public String getallpreferences(String nomedopreference){
        String gotPreferences = "";

        SharedPreferences sharedpreferences = contexto.getSharedPreferences(nomedopreference, Context.MODE_PRIVATE);

        Map<String,?> keys = sharedpreferences.getAll();

        if(keys.size()==0) {
            gotPreferences = "";
        }
        else {
            for(Map.Entry<String,?> entry : keys.entrySet()){
                gotPreferences = entry.getValue().toString() + "@@@" + gotPreferences;
            }
            gotPreferences = gotPreferences.substring(0,gotPreferences.length()-3);
        }
        return gotPreferences;
    }

    public void startPlaying(String caminho) {
        boolean isPLAYING = false;
        // A new player is created on each call. prepare() blocks until the source is ready. The
        // player is released when it ends, or when it cannot be prepared.
        MediaPlayer mp = new MediaPlayer();

        if (!isPLAYING)
        {
            try
            {
                mp.setDataSource(caminho);
                mp.prepare();
                // The listener is set after prepare and before start, so the player is released
                // when playback ends.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        stopPlaying(player);
                    }
                });
                mp.start();
            }
            catch(IOException e)
            {
                Log.e("LOG_TAG", "prepare() failed");
                stopPlaying(mp);
            }
        }
        else
        {
            stopPlaying(mp);
        }
    }
    private void stopPlaying(MediaPlayer mp)
    {
        mp.release();
    }

    /**
     * Any failure to parse or open the URL is logged rather than thrown.
     */
    public void openUrl(String url) {
        try {
            Uri marketUri = Uri.parse(url);

            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            contexto.startActivity(marketIntent);
        } catch (Exception e) {
            Log.e("DraleNor",e.getMessage().toString());
        }
    }


    /**
     * If connectBT cannot connect, the write in sendTextBt fails and its IOException is only
     * printed.
     */
    public void printTextBT(String printerName, String content)
    {
        connectBT(printerName);
        sendTextBt(content);
    }

    @SuppressLint("NewApi")
    public void connectBT(String printerName)
    {
        // Connects only when there is no socket or it is not connected; otherwise the open one is
        // reused.
        if(btSocket == null || !btSocket.isConnected())
        {
            BluetoothDevice btDevice = null;
            for(BluetoothDevice bt : btAdapter.getBondedDevices())
            {
                // Matches bonded devices by exact name, and the first match wins; no match throws
                // an unchecked IllegalArgumentException out of execute.
                if (printerName.equals(bt.getName())){
                    btDevice = bt;
                    break;
                }
            }
            if (btDevice == null)
                throw new IllegalArgumentException("Impressora não pareada: " + printerName);
            try {
                // Opens an RFCOMM socket using the first service UUID the device reports.
                btSocket = btDevice.createRfcommSocketToServiceRecord(btDevice.getUuids()[0].getUuid());
                btSocket.connect();
            }
            catch (IOException e)
            {
                // On failure the socket is closed but kept in the field, so the next connectBT
                // sees it is not connected and tries again.
                e.printStackTrace();
                try {
                    if (btSocket != null)
                        btSocket.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    public void sendTextBt(String content)
    {
        try {
            // getBytes uses the platform's default charset to encode the text.
            btSocket.getOutputStream().write(content.getBytes());
            btSocket.getOutputStream().flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    public void disconnectBt()
    {
        if(btSocket!=null)
        {
            try {
                btSocket.close();
                // Setting it to null lets connectBT build a new socket; if close throws, the field
                // keeps the old socket.
                btSocket = null;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
