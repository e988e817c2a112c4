/* Stand-in for the Facebook SDK (a sign-in service): no account, every login is cancelled. */
package com.facebook;

public class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
