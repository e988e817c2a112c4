/* Stand-in for Firebase phone sign-in (a sign-in service): no SMS is sent and no code is accepted. */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance(FirebaseAuth auth) {
        return instance;
    }

    /** Answers later on the main looper: a failure for a number not in E.164 form, else onCodeSent. */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{1,14}")) {
                    callbacks.onVerificationFailed(new FirebaseException("The phone number must be in E.164 format"));
                } else {
                    callbacks.onCodeSent(UUID.randomUUID().toString(), new ForceResendingToken());
                }
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential();
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
