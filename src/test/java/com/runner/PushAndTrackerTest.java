package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PushAndTrackerTest extends AppTest {
    @Test
    public void registersAndUnregistersForPush() throws Exception {
        assertNull(exec("PushPlugin", "register", "[\"r1\", \"123456\"]"));
        assertTrue(exec("PushPlugin", "getPushId", "[]").length() > 0);
        exec("PushPlugin", "unregister", "[\"r2\"]");
        assertEquals("", exec("PushPlugin", "getPushId", "[]"));
        assertNull(exec("PushPlugin", "subscribe", "[]"));
    }

    @Test
    public void sendsViewsEventsAndExceptions() throws Exception {
        exec("TrackerUtils", "setid", "[\"UA-100-1\"]");
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getTracker("UA-100-1").hits;
        exec("TrackerUtils", "sendView", "[\"Home\"]");
        assertEquals("appview", hits.get(0).get("&t"));
        assertEquals("Home", hits.get(0).get("&cd"));
        exec("TrackerUtils", "sendEvent", "[\"pedido\", \"enviar\", \"botao\"]");
        assertEquals("event", hits.get(1).get("&t"));
        assertEquals("pedido|enviar|botao", hits.get(1).get("&ec") + "|" + hits.get(1).get("&ea") + "|" + hits.get(1).get("&el"));
        exec("TrackerUtils", "sendUser", "[\"usuario\", \"login\", \"ana\"]");
        assertEquals("usuario", hits.get(2).get("&ec"));
        exec("TrackerUtils", "sendException", "[\"falhou\"]");
        assertEquals("exception", hits.get(3).get("&t"));
        assertEquals("falhou", hits.get(3).get("&exd"));
    }

    @Test
    public void aSendBeforeSetidFails() throws Exception {
        exec("TrackerUtils", "sendView", "[\"Home\"]");
        assertEquals("file:///android_asset/www/index.html", lastJs());
        exec("TrackerUtils", "sendException", "[\"falhou\"]");
        assertEquals("handleException", lastTarget().getString("funName"));
    }
}
