// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), the source of the push
// token. Firebase Cloud Messaging is a sign-in/push service that is not rebuilt here: the token is
// a random id made once per process, standing for this installation's registration.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * This installation's push token.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
