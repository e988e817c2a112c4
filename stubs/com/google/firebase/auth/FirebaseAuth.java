/* Stand-in for Firebase phone sign-in (a sign-in service): no SMS is sent and no code is accepted. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
    }

    /** No code is checked here, so every sign-in completes unsuccessful. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return new Task<AuthResult>(new FirebaseAuthInvalidCredentialsException("The sign-in service is not available"));
    }
}
