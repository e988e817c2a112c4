/*
 * Replacement for GeoFire, written from this app's callers (no served GeoFire has their listener
 * signatures), on the in-memory database replacement: each key is stored as {"l": [lat, lng]}.
 */
package com.firebase.geofire;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {
    private final DatabaseReference ref;
    private final GeoLocation center;
    private final double radiusKm;
    private final List<ChildEventListener> listeners = new ArrayList<ChildEventListener>();

    GeoQuery(DatabaseReference ref, GeoLocation center, double radiusKm) {
        this.ref = ref;
        this.center = center;
        this.radiusKm = radiusKm;
    }

    /** onKeyEntered for each key inside now, onGeoQueryReady, then enter, move and exit events. */
    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        final Map<String, GeoLocation> inside = new HashMap<String, GeoLocation>();
        ChildEventListener children = new ChildEventListener() {
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                onChildChanged(snapshot, previousChildName);
            }

            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                String key = snapshot.getKey();
                GeoLocation location = locationOf(snapshot.getValue());
                // Every child under the reference is tested by great-circle distance, where
                // GeoFire narrows the children by geohash ranges first; a child with no two-number
                // "l" list never counts as inside.
                boolean isInside = location != null && center.distanceKm(location) <= radiusKm;
                GeoLocation before = inside.get(key);
                if (isInside) {
                    inside.put(key, location);
                    if (before == null) {
                        listener.onKeyEntered(snapshot, key, location);
                    } else if (!before.equals(location)) {
                        listener.onKeyMoved(snapshot, key, location);
                    }
                } else if (inside.remove(key) != null) {
                    listener.onKeyExited(key);
                }
            }

            public void onChildRemoved(DataSnapshot snapshot) {
                if (inside.remove(snapshot.getKey()) != null) {
                    listener.onKeyExited(snapshot.getKey());
                }
            }

            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            public void onCancelled(DatabaseError error) {
                listener.onGeoQueryError(error);
            }
        };
        listeners.add(children);
        ref.addChildEventListener(children);
        // onGeoQueryReady is called at once after the listener is registered, not after GeoFire's
        // initial data load.
        listener.onGeoQueryReady();
    }

    public void removeAllListeners() {
        for (ChildEventListener children : listeners) {
            ref.removeEventListener(children);
        }
        listeners.clear();
    }

    private static GeoLocation locationOf(Object value) {
        Object l = value instanceof Map ? ((Map<?, ?>) value).get("l") : null;
        if (l instanceof List && ((List<?>) l).size() == 2) {
            List<?> latLng = (List<?>) l;
            return new GeoLocation(((Number) latLng.get(0)).doubleValue(), ((Number) latLng.get(1)).doubleValue());
        }
        return null;
    }
}
