// Stand-in for the Firebase Realtime Database, client and server in one: a query reads the
// in-memory tree of FirebaseDatabase, ordering and filtering the children of its node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A view of one node: its children ordered by key, or by the value of one of their own children
 * (orderByChild), then kept if that value equals a text (equalTo), then the last n (limitToLast).
 * Each call returns a new query; the one called is unchanged.
 */
public class Query {

    /**
     * The real database's key order: keys that are 32-bit integers first, by value, then the
     * others as text.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final int limit;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, int limit, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
        this.equalTo = equalTo;
    }

    /** Calls the listener with the data now and again after every change, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    /** Calls the listener once with the data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    /** Removes the listener from this query (or an equal one). */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    public Query orderByChild(String key) {
        // A second orderByChild replaces the first here, while the real Query throws when orderBy
        // calls are combined.
        return new Query(database, path, key, limit, equalTo);
    }

    public Query limitToLast(int limit) {
        // A limit of zero or less means no limit here, while the real limitToLast throws
        // IllegalArgumentException for it, and for a second limit.
        return new Query(database, path, orderBy, limit, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, limit, value);
    }

    boolean sameAs(Query other) {
        return path.equals(other.path) && Objects.equals(orderBy, other.orderBy)
                && limit == other.limit && Objects.equals(equalTo, other.equalTo);
    }

    /** A deep copy of the node, its children ordered and filtered by this query. */
    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object node = database.read(path);
        if (!(node instanceof Map)) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, Object>> children =
                new ArrayList<Map.Entry<String, Object>>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int order = compareValues(childOf(a.getValue()), childOf(b.getValue()));
                    return order != 0 ? order : KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        }
        if (equalTo != null) {
            List<Map.Entry<String, Object>> kept = new ArrayList<Map.Entry<String, Object>>();
            for (Map.Entry<String, Object> child : children) {
                Object value = orderBy != null ? childOf(child.getValue()) : child.getKey();
                // Values are compared as text, so equalTo("5") keeps a child whose value is the
                // number 5, which the real database's typed comparison would not match.
                if (value != null && equalTo.equals(String.valueOf(value))) {
                    kept.add(child);
                }
            }
            children = kept;
        }
        if (limit > 0 && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> child : children) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return new DataSnapshot(key, copy.isEmpty() ? null : copy);
    }

    private Object childOf(Object node) {
        return node instanceof Map ? ((Map<String, Object>) node).get(orderBy) : null;
    }

    /** The real database's value order: null, false, true, numbers, texts, then nodes. */
    private static int compareValues(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
