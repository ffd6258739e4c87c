/*
 * Stand-in for Firebase Cloud Messaging's client (not served here; needs Google Play services).
 * It records the topics the app subscribes to; no message server is reached.
 */
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final FirebaseApp app;
    public final Set<String> topics = new LinkedHashSet<>();
    public boolean autoInitEnabled;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
