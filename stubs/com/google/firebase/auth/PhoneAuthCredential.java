/* Stand-in for Firebase phone sign-in (a sign-in service): no SMS is sent and no code is accepted. */
package com.google.firebase.auth;

public class PhoneAuthCredential {
    PhoneAuthCredential() {
    }
}
