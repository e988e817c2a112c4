/* Stand-in for Firebase phone sign-in (a sign-in service): no SMS is sent and no code is accepted. */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
