/*
 * Covers BarcodeUtils generating and scanning. generate writes a QR PNG into the app's imageDir
 * folder and returns its path, which the first test decodes back with ZXing. scan returns null and
 * starts the ZXing scanner app for a result with request code 49374; the SCAN_RESULT text that
 * comes back goes to the success function on the given window. When no scanner is installed, no
 * activity is started and an alert dialog is shown instead.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class BarcodeUtilsTest extends AppTest {
    @Test
    public void generatesAQrCodeThatReadsBack() throws Exception {
        String path = exec("BarcodeUtils", "generate", "[\"PEDIDO-123\"]");
        // The PNG lands directly inside the app's imageDir folder.
        assertEquals(activity.getDir("imageDir", 0).getPath(), new File(path).getParent());
        Bitmap image = BitmapFactory.decodeFile(path);
        // The bitmap's ARGB pixels are copied into an array so ZXing can build a luminance source
        // and binarize it for the QR reader.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("PEDIDO-123", new QRCodeReader().decode(bitmap).getText());
    }

    @Test
    public void scansWithTheScannerAppAndSendsTheText() throws Exception {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        // The SCAN intent must resolve, with the default category, for the app to start the
        // scanner; the last test leaves this out.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

        // scan's arguments are format, success function, failure function and window.
        assertNull(exec("BarcodeUtils", "scan", "[\"QR_CODE\", \"onRead\", \"onFail\", \"form1\"]"));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        assertEquals(49374, request.requestCode);

        // receiveResult hands the activity a RESULT_OK answer under the recorded request, as the
        // scanner app would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PEDIDO-123"));
        JSONObject target = lastTarget();
        assertEquals("form1", target.getString("winTarget"));
        assertEquals("onRead", target.getString("funName"));
        assertEquals("PEDIDO-123", target.getJSONArray("funArgs").getString(0));
    }

    @Test
    public void withoutTheScannerAppOffersItsInstall() throws Exception {
        // No resolve info for the SCAN intent is added here.
        exec("BarcodeUtils", "scan", "[\"QR_CODE\", \"onRead\", \"onFail\", \"form1\"]");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
