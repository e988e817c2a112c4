/* Replacement for Play services location (not served): hands on to the host's android.location.LocationManager. */
package com.google.android.gms.common.api;

public final class Api {
}
