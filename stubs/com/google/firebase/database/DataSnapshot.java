/*
 * Replacement for the Firebase Realtime Database (Google's server, not served): one in-memory
 * tree per process, shared by every reference, with queries and listeners run on it.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A HashMap for a node, the value itself for a leaf, null where nothing is stored. */
    public Object getValue() {
        return value;
    }
}
