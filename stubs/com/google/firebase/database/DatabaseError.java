/*
 * Replacement for the Firebase Realtime Database (Google's server, not served): one in-memory
 * tree per process, shared by every reference, with queries and listeners run on it.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
