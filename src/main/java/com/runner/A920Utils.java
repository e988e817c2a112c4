/*
 * Drives the magnetic stripe reader, the chip card reader light and the printer for commands
 * arriving through execute. Read commands store success and error flow names with their parameter
 * arrays, show a prompt and start at most one reader thread of each kind. Messages sent to the
 * static handler are forwarded to the named flow of winTarget through app.aSyncReturn, after which
 * both readers are stopped. The device object is fetched in the constructor, so construction fails
 * when the device layer cannot be loaded.
 */
package com.runner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pax.dal.IDAL;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.IccDevException;
import com.pax.neptunelite.api.DALProxyClient;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A920Utils {
    /**
     * handler is static and rebuilt by each constructor, so messages reach the callbacks of the
     * most recently created instance.
     */
    public static Handler handler;
    private static IccReadThread iccReadThread;
    private static MagReadThread magReadThread;
    public static final long limitTime = 10000;
    public static IDAL iDal = null;
    private String onError;
    private JSONArray onErrorParams;
    private String onSuccess;
    private JSONArray onSuccessParams;
    private String winTarget;
    private boolean isLightOn = false;

    public A920Utils() throws Exception {
        iDal = DALProxyClient.getInstance().getDal(app.contexto);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 sends the text to the success flow and 0 to the error flow. What 2 treats
                // the text as raw track data and converts it to card fields before calling the
                // success flow. Any code, known or not, then tears down both readers.
                switch (msg.what) {
                    case 1: {
                        callFlow(msg.obj.toString(), onSuccess, onSuccessParams);
                        break;
                    }

                    case 0: {
                        callFlow(msg.obj.toString(), onError, onErrorParams);
                        break;
                    }

                    case 2: {
                        callFlow(buildJSON(msg.obj.toString()), onSuccess, onSuccessParams);
                        break;
                    }
                }
                destroyMag();
                destroyIcc();
            }
        };
    }

    // Splits the magnetic track data and extracts card number, holder name and expiry (MM/YY)
    private JSONObject buildJSON(String stringTrack) {
        ArrayList<String> tracks = new ArrayList<String>();
        // Only the first ';'-separated part is used. Its '^'-separated fields are the card number
        // field, the holder name, and a field whose first four digits are year then month.
        StringTokenizer st = new StringTokenizer(stringTrack, ";");

        for (int i = 0; i < st.countTokens(); i++) {
            tracks.add(st.nextToken());
        }

        st = new StringTokenizer(tracks.get(0), "^");

        // Drops the first character of the field and keeps the card number, so "B1234567890123456"
        // gives "1234567890123456" and "B378282246310005" gives "378282246310005".
        String num = st.nextToken().substring(1);
        String name = st.nextToken();
        String val = st.nextToken().substring(0, 4);

        String yy = val.substring(0, 2);
        String mm = val.substring(2, 4);
        // Reorders year-month into month/year; for example, val 2512 gives yy 25 and mm 12,
        // producing 12/25.
        val = mm + "/" + yy;

        JSONObject json = new JSONObject();

        try {
            json.put("num", num);
            json.put("name", name);
            json.put("val", val);

        } catch (Exception e) {
            Log.e("JSON", "Erro JSON: " + e.getMessage());
        }

        return json;
    }

    private void callFlow(JSONObject json, String flow, JSONArray params) {
        try {
            // Index 0 of the caller's parameter array is overwritten with the result, so the flow
            // receives it as its first parameter.
            params.put(0, json.toString());
            app.aSyncReturn(app.getJSONTargetReturn(winTarget, flow, params));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("FLUXO", e.getMessage());
        }
    }

    private void callFlow(String text, String flow, JSONArray params) {
        try {
            params.put(0, text);

            app.aSyncReturn(app.getJSONTargetReturn(winTarget, flow, params));

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("FLUXO", e.getMessage());
        }
    }

    public String execute(final String action, JSONArray args) throws Exception {
        if (action.equals("toggleLight")) {
            toggleLight();
        } else if (action.equals("printText")) {
            printText(args.get(0).toString());
        } else if (action.equals("readIcc")) {
            // winTarget is set before the read starts because the handler uses it later to address
            // the reply. Args 1 to 4 are the success flow, its params array, the error flow and
            // its params array.
            winTarget = args.get(0).toString();
            readIcc(args.get(1).toString(), ((JSONArray) args.get(2)), args.get(3).toString(), ((JSONArray) args.get(4)));
        } else if (action.equals("readMag")) {
            winTarget = args.get(0).toString();
            readMag(args.get(1).toString(), ((JSONArray) args.get(2)), args.get(3).toString(), ((JSONArray) args.get(4)));
        } else if (action.equals("printQrCode")) {
            printQrCode(args.get(0).toString());
        }

        return null;
    }

    private void toggleLight() throws IccDevException {
        // isLightOn starts false, so the first toggle turns the light on. The flag tracks only
        // this instance's calls.
        if (isLightOn) {
            iDal.getIcc().light(false);
            isLightOn = false;
        } else {
            iDal.getIcc().light(true);
            isLightOn = true;
        }
    }

    private void readIcc(String onSuccess, JSONArray onSuccessParams, String onError, JSONArray onErrorParams) throws Exception {
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.onSuccessParams = onSuccessParams;
        this.onErrorParams = onErrorParams;

        Toast.makeText(app.contexto, "Insira o cartao.", Toast.LENGTH_SHORT).show();

        // If a reader thread already exists, only the callbacks are replaced and no second thread
        // is started.
        if (iccReadThread == null) {
            iccReadThread = new IccReadThread();
            iccReadThread.start();
        }
    }

    private void readMag(String onSuccess, JSONArray onSuccessParams, String onError, JSONArray onErrorParams) throws Exception {
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.onSuccessParams = onSuccessParams;
        this.onErrorParams = onErrorParams;

        Toast.makeText(app.contexto, "Passe o cartao.", Toast.LENGTH_SHORT).show();

        if (magReadThread == null) {
            magReadThread = new MagReadThread();

            // The stripe reader is opened and reset only when a new thread is created, before it
            // starts; destroyMag closes it again.
            MagTest.getInstance().open();
            MagTest.getInstance().reset();

            magReadThread.start();

        }
    }

    private void printText(String text) throws Exception {
        PrintTest.getInstance().init();
        PrintTest.getInstance().fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);
        PrintTest.getInstance().setGray(4);
        PrintTest.getInstance().printStr(text, null);
        PrintTest.getInstance().step(120);
        PrintTest.getInstance().start();
    }

    private void printQrCode(String dir) throws Exception {
        // decodeFile returns null when the path is missing or not a decodable image, and that
        // value goes to printBitmap unchanged.
        Bitmap bmp = BitmapFactory.decodeFile(dir);
        PrintTest.getInstance().init();
        PrintTest.getInstance().setGray(4);
        PrintTest.getInstance().printBitmap(bmp);
        PrintTest.getInstance().step(120);
        PrintTest.getInstance().start();
    }

    public static void destroyIcc() {
        if (iccReadThread != null) {
            try {
                // Clearing the static reference lets the next readIcc call start a fresh thread.
                iccReadThread.interrupt();

                iccReadThread = null;

            } catch (Exception e) {
                Log.e("ICC", "Icc Destroy Error: " + e.getMessage());
            }
        }
    }

    public static void destroyMag() {
        if (magReadThread != null) {
            try {
                // The reader is closed before the thread is interrupted, and the reference is
                // cleared so readMag reopens it next time.
                MagTest.getInstance().close();

                magReadThread.interrupt();

                magReadThread = null;
            } catch (Exception e) {
                Log.e("MAG", "Mag Destroy Error: " + e.getMessage());
            }
        }
    }
}
