/*
 * Checks LocationUtils against Robolectric's location manager, with gpsOn leaving GPS enabled and
 * the network provider disabled. Answers come back as strings from exec or as calls sent to the
 * page; pageCalls runs the main looper one task at a time and counts each page url loaded. Tests
 * cover the last known fix in two formats, the GPS settings screen, a monitor that sends each new
 * fix once at the chosen priority until disconnected, and statusGPS waiting on the settings screen
 * while GPS is off.
 */
package com.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

public class LocationUtilsTest extends AppTest {
    private ShadowLocationManager locations;

    @Before
    public void gpsOn() {
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Drains whatever the app queued at start so it is not counted by a test.
        lastJs();
    }

    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(760);
        location.setAccuracy(12);
        location.setTime(time);
        // Elapsed time moves with the wall time, so each fix reads as newer than the one before.
        location.setElapsedRealtimeNanos(time * 1000000);
        return location;
    }

    @Test
    public void givesTheCurrentLocation() throws Exception {
        // With no known fix, currentLocation gives "" and getCurrentLocation gives "{}", and
        // neither leaves LocationUtils registered as a listener.
        assertEquals("", exec("LocationUtils", "currentLocation", "[]"));
        assertFalse(locations.getLocationUpdateListeners().stream().anyMatch(listener -> listener instanceof LocationUtils));
        assertEquals("{}", exec("LocationUtils", "getCurrentLocation", "[]"));

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-23.5, -46.6, 1000));
        // Fields are name and value pairs joined with '|'; the altitude has a leading space, and
        // heading and speed are 0.0.
        assertEquals("latitude|-23.5|longitude|-46.6|altitude| 760.0|accuracy|12.0|heading|0.0|speed|0.0|timestamp|1000",
                exec("LocationUtils", "currentLocation", "[]"));
        // A device hands out a new Location each time; the shadow hands out the one the app reset.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-23.5, -46.6, 1000));
        JSONObject json = new JSONObject(exec("LocationUtils", "getGPSLastCoords", "[]"));
        assertEquals(-23.5, json.getDouble("latitude"), 0);
        assertEquals(1000, json.getLong("timestamp"));
        assertEquals(12.0, new JSONObject(exec("LocationUtils", "getCurrentLocation", "[]")).getDouble("accuracy"), 0);

        // Right after a disconnect the client is still connecting again: no fix yet.
        exec("LocationUtils", "disconnect", "[]");
        assertEquals("{}", exec("LocationUtils", "getCurrentLocation", "[]"));
    }

    @Test
    public void tellsAndOpensTheGpsSettings() throws Exception {
        assertEquals("true", exec("LocationUtils", "statusGPS", "[]"));
        assertEquals("true", exec("LocationUtils", "enableGPS", "[]"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Runs the main looper task by task and counts the calls sent to the page; the last one stays loaded. */
    private int pageCalls() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = "about:blank";
        int calls = 0;
        webView.loadUrl(last);
        // Any task may load a page url. Each non-blank url is counted and the page reset to blank,
        // so two calls with the same url still count as two.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = shadowOf(webView).getLastLoadedUrl();
            if (!url.equals("about:blank")) {
                calls++;
                last = url;
                webView.loadUrl("about:blank");
            }
        }
        // The last call is loaded again so lastTarget can read it.
        webView.loadUrl(last);
        return calls;
    }

    @Test
    public void pushesEachNewFixOnceAtTheAskedPriorityUntilDisconnected() throws Exception {
        // Arguments are priority, then 1000, 500 and 0, then the function and extra arguments; the
        // extras follow the fix in funArgs.
        exec("LocationUtils", "startMonitoringGPS", "[100, 1000, 500, 0, \"onFix\", [\"truck 1\", 7]]");
        // Clears calls made while the monitor starts, so only fixes are counted below.
        pageCalls();
        for (long time = 2000; time <= 3000; time += 1000) {
            locations.simulateLocation(fix(-23.6, -46.7, time));
            // Each new fix gives exactly one page call.
            assertEquals(1, pageCalls());
            JSONObject target = lastTarget();
            assertEquals("onFix", target.getString("funName"));
            assertEquals(time, target.getJSONArray("funArgs").getJSONObject(0).getLong("timestamp"));
            assertEquals("truck 1", target.getJSONArray("funArgs").getString(1));
            assertEquals(7, target.getJSONArray("funArgs").getInt(2));
        }

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With priority 102 a GPS fix sends nothing, while a network fix is sent.
        exec("LocationUtils", "startMonitoringGPS", "[102, 1000, 500, 0, \"onFix\", null]");
        pageCalls();
        locations.simulateLocation(fix(-23.6, -46.7, 4000));
        assertEquals(0, pageCalls());
        Location network = fix(-23.7, -46.8, 5000);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        locations.simulateLocation(network);
        assertEquals(1, pageCalls());
        assertEquals(-23.7, lastTarget().getJSONArray("funArgs").getJSONObject(0).getDouble("latitude"), 0);

        exec("LocationUtils", "disconnect", "[]");
        locations.simulateLocation(fix(-23.8, -46.9, 6000));
        // The network fix is given a later elapsed time so it would count as new; zero calls show
        // disconnect stopped the monitor.
        network.setElapsedRealtimeNanos(7000000000L);
        locations.simulateLocation(network);
        assertEquals(0, pageCalls());
    }

    @Test
    public void withGpsOffWaitsForTheSettingsScreen() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS_FLAGS starts at 0 and is 1 once the settings screen has answered.
        app.GPS_FLAGS = 0;
        // statusGPS blocks until the settings result, so it runs on its own thread while this
        // thread idles the main looper and polls for the started activity.
        FutureTask<String> status = new FutureTask<String>(() -> exec("LocationUtils", "statusGPS", "[]"));
        new Thread(status).start();
        ShadowActivity.IntentForResult request = null;
        while (request == null) {
            Thread.sleep(50);
            lastJs();
            request = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        assertEquals(1, request.requestCode);
        // A RESULT_OK answer with no data to request code 1 releases statusGPS, which then answers
        // "true".
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("true", status.get());
        assertEquals(1, app.GPS_FLAGS);
    }
}
