/*
 * Replacement for GeoFire, written from this app's callers (no served GeoFire has their listener
 * signatures), on the in-memory database replacement: each key is stored as {"l": [lat, lng]}.
 */
package com.firebase.geofire;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.Collections;

public class GeoFire {
    private final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setLocation(String key, GeoLocation location, CompletionListener listener) {
        ref.child(key).setValue(Collections.singletonMap("l", Arrays.asList(location.latitude, location.longitude)));
        try {
            listener.onComplete(key, null);
        } catch (Exception e) {
            Log.e("GeoFire", "onComplete: " + e.getMessage());
        }
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radiusKm) {
        return new GeoQuery(ref, center, radiusKm);
    }

    public interface CompletionListener {
        void onComplete(String key, com.google.firebase.database.DatabaseError error);
    }
}
