package com.runner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationUtilsTest extends AppTest {
    private ShadowLocationManager locations;

    @Before
    public void gpsOn() {
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        lastJs();
    }

    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(760);
        location.setAccuracy(12);
        location.setTime(time);
        return location;
    }

    @Test
    public void givesTheCurrentLocation() throws Exception {
        assertEquals("", exec("LocationUtils", "currentLocation", "[]"));
        assertEquals("{}", exec("LocationUtils", "getCurrentLocation", "[]"));

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-23.5, -46.6, 1000));
        assertEquals("latitude|-23.5|longitude|-46.6|altitude| 760.0|accuracy|12.0|heading|0.0|speed|0.0|timestamp|1000",
                exec("LocationUtils", "currentLocation", "[]"));
        // A device hands out a new Location each time; the shadow hands out the one the app reset.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-23.5, -46.6, 1000));
        JSONObject json = new JSONObject(exec("LocationUtils", "getGPSLastCoords", "[]"));
        assertEquals(-23.5, json.getDouble("latitude"), 0);
        assertEquals(1000, json.getLong("timestamp"));
        assertEquals(12.0, new JSONObject(exec("LocationUtils", "getCurrentLocation", "[]")).getDouble("accuracy"), 0);
    }

    @Test
    public void tellsAndOpensTheGpsSettings() throws Exception {
        assertEquals("true", exec("LocationUtils", "statusGPS", "[]"));
        assertEquals("true", exec("LocationUtils", "enableGPS", "[]"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pushesEachNewFixToTheRuleUntilDisconnected() throws Exception {
        exec("LocationUtils", "startMonitoringGPS", "[100, 1000, 500, 0, \"onFix\", [\"truck 1\"]]");
        locations.simulateLocation(fix(-23.6, -46.7, 2000));
        JSONObject target = lastTarget();
        assertEquals("onFix", target.getString("funName"));
        assertEquals(-23.6, target.getJSONArray("funArgs").getJSONObject(0).getDouble("latitude"), 0);
        assertEquals("truck 1", target.getJSONArray("funArgs").getString(1));

        exec("LocationUtils", "disconnect", "[]");
        webView.loadUrl("about:blank");
        locations.simulateLocation(fix(-23.7, -46.8, 3000));
        assertEquals("about:blank", lastJs());
    }

    @Test
    public void withGpsOffWaitsForTheSettingsScreen() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.GPS_FLAGS = 0;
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
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("true", status.get());
        assertEquals(1, app.GPS_FLAGS);
    }
}
