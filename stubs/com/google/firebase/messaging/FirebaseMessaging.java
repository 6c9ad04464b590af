// Stand-in for Firebase messaging (a push server is not rebuilt here): keeps the topics this
// install subscribed to.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

import c.a.a.a.h.g;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging a() {
        return INSTANCE;
    }

    /** Subscribes to the topic; the task is done at once. */
    public g<Void> a(String topic) {
        // Firebase rejects malformed topic names; this accepts any.
        topics.add(topic);
        return new g<>(null, null);
    }
}
