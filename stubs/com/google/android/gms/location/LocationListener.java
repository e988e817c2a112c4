/* Replacement for Play services location (not served): hands on to the host's android.location.LocationManager. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
