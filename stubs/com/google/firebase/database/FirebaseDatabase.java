// Stand-in for the Firebase Realtime Database, client and server in one: the whole database is a
// tree of values kept in memory, seeded from firebase-seed.json (a class path resource taken from
// stubs/) at first use.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The database: one tree whose inner nodes are maps (children sorted by key, as the real database
 * sorts them) and whose leaves are String, Long, Double or Boolean. A list written to it is kept
 * as a map keyed "0", "1", ..., as the real database keeps arrays. Listeners are called on the main
 * thread, never inside the call that registers them or that writes.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Map<String, Object> root = new TreeMap<String, Object>(Query.KEY_ORDER);
    /** Listeners still registered, in the order they were added. */
    private final List<Registration> registrations = new ArrayList<Registration>();

    public static FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here, while the real getInstance throws IllegalStateException
        // when the default app isn't initialized.
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.seed();
        }
        return instance;
    }

    /**
     * Test hook: forgets the tree and every listener, so the next getInstance() starts again from
     * the seed. Robolectric keeps static state from one test to the next in the same JVM.
     */
    public static void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private void seed() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json");
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            Object seed = fromJson(new JSONTokener(bytes.toString("UTF-8")).nextValue());
            if (seed instanceof Map) {
                root.putAll((Map<String, Object>) seed);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read firebase-seed.json", e);
        }
    }

    private static Object fromJson(Object json) throws Exception {
        Map<String, Object> map = new TreeMap<String, Object>(Query.KEY_ORDER);
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = fromJson(object.get(key));
                if (value != null) {
                    map.put(key, value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                Object value = fromJson(array.get(i));
                if (value != null) {
                    map.put(String.valueOf(i), value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (json == JSONObject.NULL) {
            return null;
        }
        return DatabaseReference.toTree(json);
    }

    /** The value at the path (the live node, not a copy), or null. */
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** Puts a tree value (already converted) at the path; null removes the node. */
    void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            // A leaf written at the root leaves the tree empty here, while the real database can
            // hold a single value at its root.
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
        } else {
            List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
            Map<String, Object> node = root;
            for (int i = 0; i < path.size() - 1; i++) {
                parents.add(node);
                Object child = node.get(path.get(i));
                if (!(child instanceof Map)) {
                    if (value == null) {
                        return;
                    }
                    child = new TreeMap<String, Object>(Query.KEY_ORDER);
                    node.put(path.get(i), child);
                }
                node = (Map<String, Object>) child;
            }
            if (value == null) {
                node.remove(path.get(path.size() - 1));
                // Like the real database, a node left without children is gone too.
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            } else {
                node.put(path.get(path.size() - 1), value);
            }
        }
        for (Registration registration : new ArrayList<Registration>(registrations)) {
            if (!registration.single) {
                post(registration);
            }
        }
    }

    void addListener(Query query, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(query, listener, single);
        registrations.add(registration);
        post(registration);
    }

    void removeListener(Query query, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.sameAs(query)) {
                it.remove();
            }
        }
    }

    /**
     * Queues a delivery on the main thread. When it runs, a listener removed meanwhile gets nothing,
     * and a value listener gets the snapshot only if it differs from the last one it got.
     */
    private void post(final Registration registration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!registrations.contains(registration)) {
                    return;
                }
                DataSnapshot snapshot = registration.query.snapshot();
                if (registration.single) {
                    registrations.remove(registration);
                } else if (registration.delivered
                        && Objects.equals(snapshot.value, registration.lastValue)) {
                    return;
                }
                registration.delivered = true;
                registration.lastValue = snapshot.value;
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        boolean delivered;
        Object lastValue;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }
}
