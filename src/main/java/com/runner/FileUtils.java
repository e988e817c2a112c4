package com.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class FileUtils {
    private static final int FILE_SELECT_CODE = 445;

    /**
     * fileChooser args: 0 success rule, 1 error rule, 2 form GUID. The chosen file comes back
     * through app.onActivityResult as GetFileChooser.
     */
    public String execute(String action, JSONArray args) throws JSONException {
        if (action.equals("fileChooser")) {
            app.ChooserSucess = args.get(0).toString();
            app.Chooserfail = args.get(1).toString();
            app.ChooserFormGuid = args.get(2).toString();

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            ((Activity) app.contexto).startActivityForResult(intent, FILE_SELECT_CODE);
            return null;
        }
        return "Ação não encontrada";
    }

    /**
     * The file path of a file: uri, or the DATA column of a content: uri; null when neither gives
     * one.
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.MediaColumns.DATA };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
            } finally {
                cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static long getFileSize(String path) {
        return new File(getRealFilePath(path)).length();
    }

    /**
     * A "file://" path without its scheme and with its escapes decoded; other paths as given.
     */
    public static String getRealFilePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return Uri.decode(path.substring("file://".length()));
        }
        return path;
    }
}
