/*
 * Stand-in for the Firebase Realtime Database client (not served here; needs Google Play
 * services). One in-memory tree per app does the real work: nodes keep their children in key
 * order, push keys sort in push order, beans are stored as their public fields, and listeners are
 * called back on the main thread with the data under their path, continuing ones after each change.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final FirebaseApp app;
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Object[]> listeners = new ArrayList<>();
    private long lastPush;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    /**
     * Keys are a hyphen and 19 digits of a strictly rising microsecond count, whereas Firebase
     * push keys are 20 characters of time plus random characters. Both sort in push order.
     */
    synchronized String nextPushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        return String.format(Locale.ROOT, "-%019d", lastPush);
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String part : parts(path)) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = ((TreeMap<?, ?>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object bean) {
        synchronized (this) {
            TreeMap<String, Object> node = root;
            String[] parts = parts(path);
            for (int i = 0; i < parts.length - 1; i++) {
                Object child = node.get(parts[i]);
                if (!(child instanceof TreeMap)) {
                    child = new TreeMap<String, Object>();
                    node.put(parts[i], child);
                }
                node = (TreeMap<String, Object>) child;
            }
            node.put(parts[parts.length - 1], toValue(bean));
        }
        // Every write on, above or below a listener's path redelivers, even if the value is
        // unchanged, whereas Firebase calls back only on an actual change.
        for (Object[] entry : new ArrayList<>(listeners)) {
            String at = ((Query) entry[0]).path;
            if (path.equals(at) || path.startsWith(at + "/") || at.startsWith(path + "/") || at.isEmpty()) {
                deliver((Query) entry[0], (ValueEventListener) entry[1]);
            }
        }
    }

    void listen(Query query, ValueEventListener listener) {
        listeners.add(new Object[]{query, listener});
        deliver(query, listener);
    }

    void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(entry -> entry[1] == listener && ((Query) entry[0]).path.equals(path));
    }

    void deliver(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = query.snapshot();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static String[] parts(String path) {
        return path.isEmpty() ? new String[0] : path.split("/+");
    }

    private static Object toValue(Object bean) {
        if (bean instanceof String || bean instanceof Number || bean instanceof Boolean) {
            return bean;
        }
        TreeMap<String, Object> fields = new TreeMap<>();
        try {
            for (Field field : bean.getClass().getFields()) {
                Object value = field.get(bean);
                if (!Modifier.isStatic(field.getModifiers()) && value != null) {
                    fields.put(field.getName(), toValue(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }
}
