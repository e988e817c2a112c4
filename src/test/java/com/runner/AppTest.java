package com.runner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dralenor.jana.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app from its launcher intent, as the host does, and talks to the page's Bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<app> controller;
    protected app activity;
    protected WebView webView;
    protected Bridge bridge;

    /** What the host must hold before the app starts. */
    protected void hostSetUp() {
    }

    @Before
    public void startApp() {
        hostSetUp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dralenor.jana", "com.runner.app");
        controller = Robolectric.buildActivity(app.class, launcher).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview1);
        bridge = (Bridge) shadowOf(webView).getJavascriptInterface("Bridge");
    }

    protected String exec(String service, String action, String args) throws Exception {
        return bridge.exec(service, action, args);
    }

    /** Runs what was posted to the main looper and gives the last url the WebView loaded. */
    protected String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The JSON object of the last javascript:execFuncOnTarget(...) call. */
    protected JSONObject lastTarget() throws Exception {
        String js = lastJs();
        String prefix = "javascript:execFuncOnTarget(";
        if (!js.startsWith(prefix)) {
            throw new AssertionError("not an execFuncOnTarget call: " + js);
        }
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }
}
