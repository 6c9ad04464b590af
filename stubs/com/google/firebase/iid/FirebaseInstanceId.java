// Stand-in for Firebase's instance id (a push server is not rebuilt here): this install's push
// token, made once per process at random.
package com.google.firebase.iid;

import java.util.UUID;

import c.a.a.a.h.g;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * Firebase keeps its token across restarts; this one doesn't.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId k() {
        return INSTANCE;
    }

    public g<InstanceIdResult> b() {
        return new g<>(new InstanceIdResult(token), null);
    }
}
