/*
 * Replacement for the Firebase Realtime Database (Google's server, not served): one in-memory
 * tree per process, shared by every reference, with queries and listeners run on it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners are called before the write returns, on the writing thread and while this object's
 * lock is held, unlike Firebase, which delivers events later on the main thread.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new HashMap<String, Object>();
    private final List<Registration> registrations = new ArrayList<Registration>();
    private final Map<DatabaseReference, Object> onDisconnect = new LinkedHashMap<DatabaseReference, Object>();
    private long lastPushTime;
    private int pushCounter;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** The client disconnects: the writes kept by onDisconnect are done. */
    public synchronized void goOffline() {
        for (Map.Entry<DatabaseReference, Object> write : onDisconnect.entrySet()) {
            write.getKey().setValue(write.getValue());
        }
        onDisconnect.clear();
    }

    synchronized void onDisconnectWrite(DatabaseReference ref, Object value) {
        onDisconnect.put(ref, value);
    }

    /** Keys that sort after every key pushed before them. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        // Keys here are a dash, the 13-digit time in milliseconds and a 5-digit per-millisecond
        // counter, unlike Firebase, whose push keys are 20 characters mixing the time with random
        // characters.
        return String.format("-%013d%05d", now, pushCounter);
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) normalize(value));
            }
        } else {
            List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
            Map<String, Object> node = root;
            for (String segment : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object child = node.get(segment);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    node.put(segment, child);
                }
                node = (Map<String, Object>) child;
            }
            Object stored = normalize(value);
            if (stored == null) {
                node.remove(path.get(path.size() - 1));
            } else {
                node.put(path.get(path.size() - 1), stored);
            }
            // A node left without children no longer exists.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        }
        for (Registration registration : new ArrayList<Registration>(registrations)) {
            registration.update();
        }
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        // The current children arrive as onChildAdded before addChildEventListener returns, not
        // later as in Firebase.
        registration.update();
    }

    synchronized void removeChildListener(List<String> path, ChildEventListener listener) {
        for (Registration registration : new ArrayList<Registration>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registrations.remove(registration);
            }
        }
    }

    /** Maps become nodes, whole numbers Long, other numbers Double; a null removes. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> node = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    node.put(entry.getKey(), child);
                }
            }
            return node.isEmpty() ? null : node;
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List<Object>) value) {
                list.add(normalize(item));
            }
            return list;
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /** A copy the caller may keep: nodes as HashMap, lists as ArrayList. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> node = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                node.put(entry.getKey(), copy(entry.getValue()));
            }
            return node;
        } else if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    /** A child listener with the children it last saw, to tell what was added, changed or removed. */
    private static class Registration {
        final Query query;
        final ChildEventListener listener;
        Map<String, Object> seen = new LinkedHashMap<String, Object>();

        Registration(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void update() {
            Map<String, Object> before = seen;
            Map<String, Object> now = query.children();
            seen = now;
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    listener.onChildRemoved(new DataSnapshot(entry.getKey(), copy(entry.getValue())));
                }
            }
            for (Map.Entry<String, Object> entry : now.entrySet()) {
                if (!before.containsKey(entry.getKey())) {
                    // previousChildName is always null in this stub and onChildMoved is never
                    // called, unlike Firebase, which passes the preceding sibling's key and
                    // reports reordered children.
                    listener.onChildAdded(new DataSnapshot(entry.getKey(), copy(entry.getValue())), null);
                } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                    listener.onChildChanged(new DataSnapshot(entry.getKey(), copy(entry.getValue())), null);
                }
            }
        }
    }
}
