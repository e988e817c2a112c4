/*
 * Replacement for the Firebase Realtime Database (Google's server, not served): one in-memory
 * tree per process, shared by every reference, with queries and listeners run on it.
 */
package com.google.firebase.database;

/** A write kept until this client disconnects (FirebaseDatabase.goOffline). */
public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setValue(Object value) {
        ref.database.onDisconnectWrite(ref, value);
    }
}
