/*
 * Replacement for GeoFire, written from this app's callers (no served GeoFire has their listener
 * signatures), on the in-memory database replacement: each key is stored as {"l": [lat, lng]}.
 */
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public interface GeoQueryEventListener {
    void onKeyEntered(DataSnapshot dataSnapshot, String key, GeoLocation location);

    void onKeyExited(String key);

    void onKeyMoved(DataSnapshot dataSnapshot, String key, GeoLocation location);

    void onGeoQueryReady();

    void onGeoQueryError(DatabaseError error);
}
