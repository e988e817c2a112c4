package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startsThePageWithTheBridgeAndSendsTheBackKey() {
        assertFalse(app.status);
        assertEquals("file:///android_asset/www/index.html", lastJs());
        assertNotNull(bridge);
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        System.out.println("Started com.runner.app: page " + shadowOf(webView).getLastLoadedUrl() + ", Bridge " + bridge);

        activity.onBackPressed();
        assertEquals("javascript:backbutton();", lastJs());
    }
}
