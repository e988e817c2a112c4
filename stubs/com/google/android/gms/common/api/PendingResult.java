/* Replacement for Play services location (not served): hands on to the host's android.location.LocationManager. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result already known, handed to its callback later on the main looper. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
