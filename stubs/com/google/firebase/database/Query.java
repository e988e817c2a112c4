/*
 * Replacement for the Firebase Realtime Database (Google's server, not served): one in-memory
 * tree per process, shared by every reference, with queries and listeners run on it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Children ordered by key (the default), by value or by a child's value, as the database orders
 * them: null, false, true, numbers, strings, then nodes; ties by key. Keys that are 32-bit
 * integers come first, in numeric order, then the other keys as text.
 */
public class Query {
    private static final int BY_KEY = 0;
    private static final int BY_VALUE = 1;
    private static final int BY_CHILD = 2;

    final FirebaseDatabase database;
    final List<String> path;
    private int order = BY_KEY;
    private String orderChild;
    private boolean hasStart;
    private Object start;
    private boolean hasEnd;
    private Object end;
    private int first = -1;
    private int last = -1;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.order = order;
        query.orderChild = orderChild;
        query.hasStart = hasStart;
        query.start = start;
        query.hasEnd = hasEnd;
        query.end = end;
        query.first = first;
        query.last = last;
        return query;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public Query orderByKey() {
        Query query = copy();
        query.order = BY_KEY;
        return query;
    }

    public Query orderByValue() {
        Query query = copy();
        query.order = BY_VALUE;
        return query;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.order = BY_CHILD;
        // Only a direct child key is looked up here, while Firebase also accepts a slash-separated
        // deeper path.
        query.orderChild = child;
        return query;
    }

    public Query limitToFirst(int limit) {
        Query query = copy();
        // Unlike Firebase, which throws for a limit below 1 or a second limit on the same query,
        // this stub accepts any value: a negative limit is ignored, zero selects no children, and
        // a later limit replaces or adds to an earlier one.
        query.first = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.last = limit;
        return query;
    }

    public Query startAt(String value) {
        return range(value, true, false);
    }

    public Query startAt(double value) {
        return range(value, true, false);
    }

    public Query startAt(boolean value) {
        return range(value, true, false);
    }

    public Query endAt(String value) {
        return range(value, false, true);
    }

    public Query endAt(double value) {
        return range(value, false, true);
    }

    public Query endAt(boolean value) {
        return range(value, false, true);
    }

    public Query equalTo(String value) {
        return range(value, true, true);
    }

    public Query equalTo(double value) {
        return range(value, true, true);
    }

    public Query equalTo(boolean value) {
        return range(value, true, true);
    }

    private Query range(Object value, boolean setStart, boolean setEnd) {
        Query query = copy();
        if (setStart) {
            query.hasStart = true;
            query.start = value;
        }
        if (setEnd) {
            query.hasEnd = true;
            query.end = value;
        }
        return query;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object node = database.read(path);
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        // The listener runs before this method returns, unlike Firebase, which calls it later on
        // the main thread.
        listener.onDataChange(new DataSnapshot(key, node instanceof Map ? new HashMap<String, Object>(children())
                : FirebaseDatabase.copy(node)));
    }

    /** Gets onChildAdded for each child present now, then an event for each later change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(path, listener);
    }

    /** Copies of the children this query selects, in its order. */
    @SuppressWarnings("unchecked")
    Map<String, Object> children() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        Object node = database.read(path);
        if (!(node instanceof Map)) {
            return result;
        }
        final Map<String, Object> all = (Map<String, Object>) FirebaseDatabase.copy(node);
        List<String> keys = new ArrayList<String>(all.keySet());
        Collections.sort(keys, new Comparator<String>() {
            public int compare(String a, String b) {
                int byOrder = order == BY_KEY ? 0 : compareValues(orderValue(a, all.get(a)), orderValue(b, all.get(b)));
                return byOrder != 0 ? byOrder : compareKeys(a, b);
            }
        });
        List<String> selected = new ArrayList<String>();
        for (String key : keys) {
            Object value = orderValue(key, all.get(key));
            if ((!hasStart || compareBound(key, value, start) >= 0) && (!hasEnd || compareBound(key, value, end) <= 0)) {
                selected.add(key);
            }
        }
        if (first >= 0 && selected.size() > first) {
            selected = selected.subList(0, first);
        }
        if (last >= 0 && selected.size() > last) {
            selected = selected.subList(selected.size() - last, selected.size());
        }
        for (String key : selected) {
            result.put(key, all.get(key));
        }
        return result;
    }

    private Object orderValue(String key, Object value) {
        if (order == BY_VALUE) {
            return value;
        } else if (order == BY_CHILD) {
            return value instanceof Map ? ((Map<?, ?>) value).get(orderChild) : null;
        }
        return key;
    }

    private int compareBound(String key, Object value, Object bound) {
        if (order == BY_KEY) {
            // Any bound is turned to text here, whereas Firebase throws unless key ordering is
            // given a string bound.
            return compareKeys(key, String.valueOf(bound));
        }
        return compareValues(value, FirebaseDatabase.normalize(bound));
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (Boolean.FALSE.equals(value)) {
            return 1;
        } else if (Boolean.TRUE.equals(value)) {
            return 2;
        } else if (value instanceof Number) {
            return 3;
        } else if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    private static int compareValues(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) {
            return byRank;
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        } else if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
