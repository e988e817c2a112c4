/*
 * Either scans a QR code through the ZXing intent integrator or renders text into a QR image file;
 * execute chooses by action name. scan stores the page's success and error function names and the
 * form reference in fields of app, starts the scanner, and returns null at once. generate encodes
 * the text, writes the image to app-private storage and returns its absolute path, or null on
 * failure.
 */
package com.runner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class BarcodeUtils extends Activity {
    Context contexto;
    public String code = "";

    // função principal que redireciona para o escaneamento ou a geração do QRcode
    public String execute(String action, JSONArray args) throws JSONException {
        String qrcode = null;

        if (action.equals("scan")) {

            String barcode = args.get(0).toString();
            String funcsucess = args.get(1).toString();
            String funcerror = args.getString(2);
            String formreference = args.getString(3);

            qrcode = this.scan(barcode, funcsucess, funcerror, formreference);

        } else if (action.equals("generate")) {

            qrcode = args.get(0).toString();

            qrcode = this.generate(qrcode);

        }

        return qrcode;
    }

    // função que permite escaneamento do QRcode
    public String scan(String barType, String funcsucess, String funcerror, String formreference) {

        // Stored before the scanner starts, so they are already set when a scan result arrives.
        app.BarcodeFuncSucess = funcsucess;
        app.BarcodeFuncError = funcerror;
        app.FormReference = formreference;

        IntentIntegrator scanIntegrator = new IntentIntegrator((Activity) app.contexto);

        // Asks for an 800 by 200 pixel scan area. The result stays shown for 3000 ms, passed as a
        // long.
        scanIntegrator.addExtra("SCAN_WIDTH", 800);
        scanIntegrator.addExtra("SCAN_HEIGHT", 200);
        scanIntegrator.addExtra("RESULT_DISPLAY_DURATION_MS", 3000L);
        scanIntegrator.addExtra("PROMPT_MESSAGE", "Executando Leitura");

        scanIntegrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);

        return null;
    }

    // função que permite a geração do código de barras QR code
    public String generate(String txt) {

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(txt, BarcodeFormat.QR_CODE, 2000, 2000);

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);

            ContextWrapper cw = new ContextWrapper(app.contexto);

            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "qrcode_" + timeStamp + "_.jpg";
            File mypath = new File(directory, imageFileName);

            FileOutputStream fos = new FileOutputStream(mypath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            return mypath.getAbsolutePath();

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when encoding or file writing threw an exception, after its stack trace is
        // printed.
        return null;

    }

    public boolean isSynch(String action) {
        return false;
    }
}
