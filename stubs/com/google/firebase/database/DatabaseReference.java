/*
 * Replacement for the Firebase Realtime Database (Google's server, not served): one in-memory
 * tree per process, shared by every reference, with queries and listeners run on it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A Map becomes a node of children, any other value a leaf; null removes. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }
}
