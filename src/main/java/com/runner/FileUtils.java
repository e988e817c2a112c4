package com.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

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
     * The file path of a file: uri, or the DATA column of a content: uri.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return NetworkUtils.getRealPathFromURI(uri);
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
