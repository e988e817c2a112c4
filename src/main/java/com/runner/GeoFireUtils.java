/*
 * Stores and watches geographic positions with GeoFire over Firebase Realtime Database, driven by
 * string actions passed to execute. setPosition writes a key's latitude and longitude under a node
 * and reports success through app.aSyncReturn. watch opens a query around a point and reports each
 * key that enters, moves or leaves. The most recent query is kept in geoQuery, which stopWatching
 * uses to detach its listeners.
 */
package com.runner;

import android.app.Activity;
import android.util.Log;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFireUtils extends Activity {
    /**
     * Node reference used by the latest setPosition.
     */
    private DatabaseReference mDatabase;
    private DatabaseReference watchDatabase;
    private GeoFire geoFire;
    /**
     * Only the query from the latest watch is kept; each new watch replaces the earlier one.
     */
    private GeoQuery geoQuery;

    /**
     * setPosition reads formGUID, callback name and parameter array at 0 to 2, node at 3, key at
     * 4, and latitude and longitude at 5 and 6. watch uses the same first four, then latitude,
     * longitude and radius at 4 to 6. Every action returns null.
     */
    public String execute(String action, final JSONArray args) throws Exception {
        switch (action) {
            case "setPosition":
                mDatabase = FirebaseDatabase.getInstance().getReference(args.get(3).toString());
                this.geoFire = new GeoFire(mDatabase);

                this.geoFire.setLocation(args.get(4).toString(), new GeoLocation(Double.parseDouble(args.get(5).toString()), Double.parseDouble(args.get(6).toString())), new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                        // A write error is rethrown from inside the callback. On success, the
                        // caller's callback runs only when its name is neither "null" nor empty,
                        // with true placed in slot 0 of the parameter array.
                        if (error != null) {
                            throw new RuntimeException(error.getMessage());
                        } else {
                            try{
                                if(!args.get(1).toString().equals("null") && !args.get(1).toString().equals("")){
                                    JSONArray onSuccessParams = (JSONArray)args.get(2);
                                    onSuccessParams.put(0, true);
                                    app.aSyncReturn(app.getJSONTargetReturn(args.get(0).toString(), args.get(1).toString(), onSuccessParams));
                                }
                            }catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                });

                break;

            case "watch":
               this.watch(args.get(0).toString(), args.get(1).toString(), (JSONArray)args.get(2), args.get(3).toString(), Double.parseDouble(args.get(4).toString()), Double.parseDouble(args.get(5).toString()), Double.parseDouble(args.get(6).toString()));
                break;
            case "stopWatching":
                this.stopMonitoring();
                break;
        }

        return null;
    }

    /**
     * Does nothing before the first watch.
     */
    private void stopMonitoring(){
        if(this.geoQuery != null ){
            this.geoQuery.removeAllListeners();
        }
    }

    private void watch(final String formGUID, final String onSuccess, final JSONArray onSuccessParams, String node, Double lat, Double lng, Double radius) throws JSONException {
        watchDatabase = FirebaseDatabase.getInstance().getReference(node);
        GeoFire geoFire = new GeoFire(watchDatabase);

        // Each event overwrites slots 0 to 2 of onSuccessParams with the event name, the value as
        // JSON and the key.
        this.geoQuery = geoFire.queryAtLocation(new GeoLocation(lat, lng), radius);
        this.geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(DataSnapshot dataSnapshot, String key, GeoLocation location) {
                runEvent("enter", dataSnapshot, key);
            }

            @Override
            public void onKeyExited(String key) {
                // An exit has no snapshot, so the reported value is an empty JSON object.
                runEvent("exit", null, key);
            }

            @Override
            public void onKeyMoved(DataSnapshot dataSnapshot, String key, GeoLocation location) {
                runEvent("moved", dataSnapshot, key);
            }

            @Override
            public void onGeoQueryReady() {
                Log.d("GeoFire","Inicializado");
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                System.err.println("There was an error with this query: " + error);
            }

            private void runEvent(String action, DataSnapshot dataSnapshot, String s){
                try{
                    JSONObject jReturn = new JSONObject();
                    // Handles the snapshot as FirebaseDatabaseUtils does: a HashMap value is
                    // converted with mapToJson, and any other value is wrapped under the snapshot
                    // key.
                    if(dataSnapshot != null) {
                        if (dataSnapshot.getValue() instanceof HashMap) {
                            jReturn = FirebaseDatabaseUtils.mapToJson((Map<String, Object>) dataSnapshot.getValue());
                        } else {
                            if (dataSnapshot.getValue() instanceof JSONObject) {
                                jReturn = (JSONObject) dataSnapshot.getValue();
                            } else {
                                jReturn.put(dataSnapshot.getKey(), dataSnapshot.getValue());
                            }
                        }
                    }

                    onSuccessParams.put(0, action);
                    onSuccessParams.put(1, jReturn);
                    onSuccessParams.put(2, s);
                    app.aSyncReturn(app.getJSONTargetReturn(formGUID, onSuccess, onSuccessParams));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
