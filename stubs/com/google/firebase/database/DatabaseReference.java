// Stand-in for the Firebase Realtime Database, client and server in one: a reference names a node
// of the in-memory tree of FirebaseDatabase and writes to it.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One node of the database, by its path of keys from the root. Values written are converted as
 * the real database converts them: numbers to Long or Double, lists and maps to nodes, and an app
 * object to a node of its properties (public getters getX/isX, named x, and public fields).
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0, null);
    }

    /** The node under this one; the path may hold several keys split by "/". */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        // Keys are not checked here, while the real child() throws DatabaseException for ".", "#",
        // "$", "[" or "]" in a path.
        for (String key : pathString.split("/")) {
            if (key.length() > 0) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** Replaces the node with the value; null removes it. */
    public void setValue(Object value) {
        database.write(path, toTree(value));
    }

    /** Sets each given child of the node (a key may be a path), leaving the other children. */
    public void updateChildren(Map<String, Object> update) {
        // Each key is written as its own setValue, not as one atomic update, and overlapping paths
        // are not rejected as the real updateChildren rejects them.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
    }

    /** The value as the tree keeps it: Map (sorted by key), String, Long, Double, Boolean or null. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            // An Enum is stored through toString() here, while the real database stores its
            // name().
            return value.toString();
        }
        Map<String, Object> node = new TreeMap<String, Object>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List || value instanceof Object[]) {
            // Object arrays become nodes here, though the real database refuses arrays and asks
            // for a List.
            List<?> list = value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value);
            for (int i = 0; i < list.size(); i++) {
                put(node, String.valueOf(i), list.get(i));
            }
        } else {
            try {
                for (Method method : value.getClass().getMethods()) {
                    String property = DataSnapshot.propertyOf(method);
                    if (property != null) {
                        put(node, property, method.invoke(value));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        put(node, field.getName(), field.get(value));
                    }
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Can't convert " + value.getClass(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            node.put(key, tree);
        }
    }
}
