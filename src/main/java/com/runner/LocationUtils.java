/*
 * Wraps Android location access for a caller that passes named actions with JSON arguments to
 * execute and gets strings back. Single fixes come from LocationManager's last known GPS or
 * network position as a pipe-separated string, or from the fused provider through a
 * GoogleApiClient as a JSON object. Continuous monitoring runs through the client callbacks.
 * execute stores the request settings, startMonitoringGPSCoords connects the client if needed, and
 * onConnected calls it again. Each fix that reaches onLocationChanged is pushed out through
 * app.aSyncReturn under the stored rule name. statusGPS gates most reads and may block while the
 * settings dialog is handled.
 */
package com.runner;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener
{

    /**
     * Built once by initGoogleApiClient and reused, so every later connect and disconnect goes
     * through this one client.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * priority, interval and fastestInterval feed the fused location request. Until execute stores
     * the startMonitoringGPS arguments, both intervals stay 0 and priority keeps this initial
     * value.
     */
    private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    private int interval;
    private int fastestInterval;
    /**
     * Extra values appended after the fix object in every monitoring callback; execute sets it
     * together with monitoringRule.
     */
    private JSONArray monitoringParams;
    private String monitoringRule;
    private String winTarget = "{00000000-0000-0000-0000-000000000001}";
    /**
     * Static, so the value set through SetStringLocation is shared by every instance. Locals and
     * parameters named location elsewhere in the class shadow it.
     */
    public static String location;
    private final Context mContext;

    /**
     * Set by onConnected and cleared by onConnectionSuspended; startMonitoringGPSCoords only
     * requests updates while it is true.
     */
    private boolean isMonitoring = false;

    /**
     * initGoogleApiClient builds the client from app.contexto, not from context, so calling it
     * before mContext is assigned does not depend on the parameter. The connect it starts reaches
     * onConnected asynchronously.
     */
    public LocationUtils(Context   context)
    {
        initGoogleApiClient();
        this.mContext = context;
    }

    /**
     * Dispatches on the action name and returns that action's string result. Actions with no
     * result, and unknown names, return an empty string. getCurrentLocation and getGPSLastCoords
     * take the same path.
     */
    public String execute(String action, JSONArray args) throws JSONException

    {
        String retorno = "";
        switch (action) {
            case "currentLocation":
                retorno = currentLocation();
                break;

            case "statusGPS":
                retorno = String.valueOf(statusGPS());
                break;

            case "enableGPS":
                retorno = String.valueOf(enableGPS());
                break;

            case "getCurrentLocation":
                retorno = getActualLocation();
                break;

            case "getGPSLastCoords":
                retorno = getActualLocation();
                break;

            case "startMonitoringGPS":
                // Arguments are read by position: 0 priority, 1 interval, 2 fastest interval, 4
                // rule name, 5 extra params; index 3 is not read.
                priority = args.getInt(0);
                interval = args.getInt(1);
                fastestInterval = args.getInt(2);
                monitoringRule = args.getString(4);
                // Under org.json a JSON null at index 5 compares equal to null, so it becomes an
                // empty array instead of reaching getJSONArray.
                monitoringParams = args.get(5).equals(null) ? new JSONArray() : args.getJSONArray(5);
                // If the client is not connected yet, this call only connects; onConnected later
                // calls it again with the fields stored above.
                startMonitoringGPSCoords(priority, interval, fastestInterval);
                break;

            case "disconnect":
                disconnectGoogleApiClient();
                break;
        }

        return retorno;
    }

    public String currentLocation()
    {
        return (statusGPS()) ? SelectedGps() : "-303";
    }

    /**
     * Builds an explicit launcher intent for the given package and activity, so the target opens
     * as if started from the home screen, in a new task because of FLAG_ACTIVITY_NEW_TASK.
     */
    public void openApp(String packageName, String activityName)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        ComponentName cn = new ComponentName(packageName, activityName);

        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.contexto.startActivity(intent);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Returns null, so the service cannot be bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Reads the last known fix, GPS first and network second, and returns it as pipe-separated
     * pairs, e.g. latitude|-23.5|longitude|-46.6|altitude|
     * 760.0|accuracy|12.0|heading|0.0|speed|0.0|timestamp| followed by the fix time in
     * milliseconds. It returns Disable when both providers are off, and an empty string when
     * neither has a fix or any call throws.
     */
    @Deprecated
    public String SelectedGps() {

        String latLong = "";
        try
        {
            LocationManager mlocManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = mlocManager .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                latLong = "Disable";
            } else {
                if (isGPSEnabled) {

                    // Registers with a 0 ms and 0 m threshold; removeUpdates runs on the return
                    // paths that found a fix, and after both providers when none did.
                    mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (mlocManager != null) {

                        // getLastKnownLocation returns a cached fix at once, whatever its age; it
                        // does not wait for the updates requested just above.
                        Location location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if (location != null)
                        {
                            latLong = "latitude|" + location.getLatitude() + "|longitude|"+ location.getLongitude() + "|altitude| " + location.getAltitude() + "|accuracy|"+ location.getAccuracy() + "|heading|" + location.getBearing()+ "|speed|" + location.getSpeed() + "|timestamp|" + location.getTime();

                            // The fix is reset only after its values have been copied into
                            // latLong.
                            location.reset();
                            mlocManager.removeUpdates(this);
                            return latLong;
                        }
                    }
                }

                // Reached when GPS is off or when GPS had no cached fix.
                if (isNetworkEnabled)
                {
                    mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    Log.d("Network", "Network");
                    if (mlocManager != null)
                    {
                        Location location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null)
                        {
                            latLong = "latitude|" + location.getLatitude() + "|longitude|"+ location.getLongitude() + "|altitude| " + location.getAltitude() + "|accuracy|"+ location.getAccuracy() + "|heading|" + location.getBearing()+ "|speed|" + location.getSpeed() + "|timestamp|" + location.getTime();

                            location.reset();
                            mlocManager.removeUpdates(this);
                            return latLong;
                        }
                    }
                }
                mlocManager.removeUpdates(this);
            }
        } catch (Exception e) {
            latLong = "";
        }

        return  latLong;
    }

    /**
     * Reads the GPS state before opening the location settings screen, so the return reflects the
     * state before the user changes anything there.
     */
    public boolean enableGPS()
    {
		LocationManager manager = (LocationManager) app.contexto.getSystemService( Context.LOCATION_SERVICE );
		boolean status = manager.isProviderEnabled( LocationManager.GPS_PROVIDER);
        app.contexto.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return status;
    }

	/*
	 Verifica se o GPS está ativo no aparelho Android; se não estiver,
	 solicita a ativação, aguarda e considera o GPS ativo.
	 @return UM BOOLEAN DO ESTADO DO GPS
 	*/

	public boolean statusGPS()
	{
        // status starts true and is set true again after the wait, so the method returns true
        // whether or not GPS was on.
        boolean status = true;
        LocationManager manager = (LocationManager) app.contexto.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!enabled)
        {
            // settingsrequest only queues the check. The loop below then spins on the calling
            // thread until app.GPS_FLAGS becomes nonzero, and the 5 s sleep follows before
            // returning.
            settingsrequest();
            while (app.GPS_FLAGS == 0){}
            try {
                TimeUnit.SECONDS.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            status = true;
        }
        return  status;
    }

    public void SetStringLocation(String pLocation)
    {
        location = pLocation;
    }

    public String GetStringLocation()
    {
        return location;
    }

    /**
     * Creates the client on the first call only but connects on every call; connect does nothing
     * on a client that is already connected or connecting.
     */
    private void initGoogleApiClient() {
        if (googleApiClient == null)
        {
            googleApiClient = new GoogleApiClient.Builder(app.contexto)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        googleApiClient.connect();
    }

    /**
     * After this, startMonitoringGPSCoords sees isConnected false and goes back through
     * initGoogleApiClient, and monitoring resumes from onConnected.
     */
    private void disconnectGoogleApiClient()
    {
        googleApiClient.disconnect();
    }

    /**
     * With a connected client it first emits the last known fix through onLocationChanged, then
     * registers this object for fused updates with the given settings. Otherwise it connects and
     * relies on onConnected to call it again.
     */
    private void startMonitoringGPSCoords(final int priority, final long interval, final long fastestInterval)
    {
        if (isMonitoring && googleApiClient.isConnected())
        {
            // getGPSLastCoords sleeps 1 s here, and onLocationChanged ignores a null fix.
            onLocationChanged(getGPSLastCoords());

            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(interval);
            locationRequest.setFastestInterval(fastestInterval);
            locationRequest.setPriority(priority);

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } else
        {
            initGoogleApiClient();
        }
    }

    /**
     * Blocks the calling thread for 1 s after connect(). It returns null when no fix is available,
     * or when the client has not connected yet.
     */
    private Location getGPSLastCoords()
    {
        if (googleApiClient !=null)
        {
            googleApiClient.connect();
        }

        try
        {
            TimeUnit.SECONDS.sleep(1);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return googleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(googleApiClient) : null;
    }

    /**
     * Returns the fused last fix as a JSON object with latitude, longitude, altitude, accuracy,
     * heading, speed and timestamp keys, or {} when no fix is available.
     */
    public String getActualLocation() throws JSONException
    {
        String result = "{}";

        if (statusGPS())
        {
            Location thisLocation = getGPSLastCoords();
            JSONObject objReturn = new JSONObject(result);
            if (thisLocation != null)
            {
                objReturn.put("latitude", thisLocation.getLatitude());
                objReturn.put("longitude", thisLocation.getLongitude());
                objReturn.put("altitude", thisLocation.getAltitude());
                objReturn.put("accuracy", thisLocation.getAccuracy());
                objReturn.put("heading", thisLocation.getBearing());
                objReturn.put("speed", thisLocation.getSpeed());
                objReturn.put("timestamp", thisLocation.getTime());
            }
            result = objReturn.toString();
        }
        return result;
    }

    /**
     * Fires after any successful connect, including the one started by the constructor, so
     * monitoring starts with whatever settings are stored at that moment.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        isMonitoring = true;
        startMonitoringGPSCoords(priority, interval, fastestInterval);
    }

    @Override
    public void onConnectionSuspended(int i) {
        isMonitoring = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try
        {
            app.aSyncReturn(app.getJSONTargetReturn(winTarget, "alert", new JSONArray().put(connectionResult.toString())));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                JSONObject objReturn = new JSONObject("{}");
                objReturn.put("latitude", location.getLatitude());
                objReturn.put("longitude", location.getLongitude());
                objReturn.put("altitude", location.getAltitude());
                objReturn.put("accuracy", location.getAccuracy());
                objReturn.put("heading", location.getBearing());
                objReturn.put("speed", location.getSpeed());
                objReturn.put("timestamp", location.getTime());

                if (monitoringRule != null) {
                    // The fix object always comes first, followed by monitoringParams in order,
                    // e.g. params ["a", 5] give [fix, "a", 5].
                    JSONArray params = new JSONArray();
                    params.put(objReturn);

                    for (int i = 0; i < monitoringParams.length(); i++) {
                        params.put(monitoringParams.get(i));
                    }

                    app.aSyncReturn(app.getJSONTargetReturn(winTarget, monitoringRule, params));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks Play services whether the current settings allow a high-accuracy request with a 30 s
     * interval and a 5 s fastest interval. setAlwaysShow(true) marks location as required, which
     * changes how the dialog is worded.
     */
    public void settingsrequest()
    {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>()
        {

            @Override
            public void onResult(final LocationSettingsResult result)
            {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED leads to any action. The user's answer to the dialog
                // comes back to the activity's onActivityResult with request code
                // app.REQUEST_CHECK_SETTINGS.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog asking the user to enable location.
                            status.startResolutionForResult((Activity) app.contexto, app.REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });

    }
}
