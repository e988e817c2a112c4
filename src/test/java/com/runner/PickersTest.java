package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PickersTest extends AppTest {
    /** The gallery's side of a pick: the picked image's file in the DATA column. */
    public static class Gallery extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        /** The media scan of a file the app hands to the camera: the file keeps its uri. */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's media provider: it scans the camera's output file and answers gallery picks. */
    @Before
    public void registerMediaProvider() {
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    private ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult request, Intent data) {
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    private static File jpeg(File file, int width, int height, String orientation) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return file;
    }

    @Test
    public void choosesAFile() throws Exception {
        exec("FileUtils", "fileChooser", "[\"ok\", \"fail\", \"form1\"]");
        ShadowActivity.IntentForResult request = started();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals(445, request.requestCode);
        answer(request, new Intent().setData(Uri.parse("file:///sdcard/a.pdf")));
        assertEquals("javascript:GetFileChooser(\"ok,fail,,form1,/sdcard/a.pdf\")", lastJs());
    }

    @Test
    public void takesAPhotoAndTurnsItByItsExif() throws Exception {
        exec("CameraUtils", "open", "[\"ok\", \"fail\", \"80\", \"form1\", \"1\"]");
        ShadowActivity.IntentForResult request = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        assertEquals(16, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = jpeg(new File(output.getPath()), 40, 20, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        assertTrue(photo.getParent().equals(Environment.getExternalStorageDirectory().getPath()));

        answer(request, null);
        assertEquals("javascript:CameraImage(\"ok,fail,form1," + photo.getAbsolutePath() + "\")", lastJs());
        Bitmap turned = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void copiesAPhotoPickedFromTheGallery() throws Exception {
        Gallery.path = jpeg(new File(activity.getFilesDir(), "pic.jpg"), 8, 8, "1").getPath();
        exec("CameraUtils", "open", "[\"ok\", \"fail\", \"x\", \"form1\", \"2\"]");
        ShadowActivity.IntentForResult request = started();
        assertEquals(17, request.requestCode);
        answer(request, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        File copy = new File(Environment.getExternalStorageDirectory(), "MKR_pic.jpg");
        assertEquals("javascript:CameraImage(\"ok,fail,form1," + copy.getAbsolutePath() + "\")", lastJs());
        assertTrue(copy.length() > 0);

        Gallery.path = null;
        exec("CameraUtils", "open", "[\"ok\", \"fail\", \"x\", \"form1\", \"2\"]");
        webView.loadUrl("about:blank");
        answer(started(), new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        assertEquals("about:blank", lastJs());
    }

    @Test
    public void letsTheUserChooseCameraOrGallery() throws Exception {
        exec("CameraUtils", "open", "[\"ok\", \"fail\", \"80\", \"form1\", \"0\"]");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(16, started().requestCode);
        exec("CameraUtils", "open", "[\"ok\", \"fail\", \"80\", \"form1\", \"null\"]");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(17, started().requestCode);
    }

    @Test
    public void sendsAnImageForAField() throws Exception {
        exec("CameraUtils", "sendImage", "[\"img1\", \"form2\"]");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = started();
        assertEquals(19, request.requestCode);
        File photo = jpeg(new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 4, 4, "1");
        answer(request, null);
        assertEquals("javascript:CameraImageFromField(\"img1,form2," + photo + "\")", lastJs());

        Gallery.path = "/sdcard/other.jpg";
        exec("CameraUtils", "sendImage", "[\"img3\", \"form3\"]");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        request = started();
        assertEquals(20, request.requestCode);
        answer(request, new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        assertEquals("javascript:CameraImageFromField(\"img3,form3,/sdcard/other.jpg\")", lastJs());
    }

    @Test
    public void scansACard() throws Exception {
        exec("CameraUtils", "scanCard", "[\"win\", \"onCard\", [null, 1], \"onNoCard\", [null]]");
        ShadowActivity.IntentForResult request = started();
        assertEquals(CardIOActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(558, request.requestCode);
        Robolectric.buildActivity(CardIOActivity.class, request.intent).setup();
        CreditCard card = new CreditCard("4111111111111111", 12, 2030, "123", null, "ANA");
        answer(request, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));
        JSONObject target = lastTarget();
        assertEquals("onCard", target.getString("funName"));
        JSONObject scanned = new JSONObject(target.getJSONArray("funArgs").getString(0));
        assertEquals("4111111111111111", scanned.getString("number"));
        assertEquals("12/2030", scanned.getString("expiryDate"));
        assertEquals(1, target.getJSONArray("funArgs").getInt(1));
    }

    @Test
    public void aCardScanWithoutACardCallsTheErrorRule() throws Exception {
        exec("CameraUtils", "scanCard", "[\"win\", \"onCard\", [null], \"onNoCard\", [null]]");
        answer(started(), new Intent());
        JSONObject target = lastTarget();
        assertEquals("onNoCard", target.getString("funName"));
        assertEquals("{}", target.getJSONArray("funArgs").getString(0));
    }
}
