/* Stand-in for the Facebook SDK (a sign-in service): no account, every login is cancelled. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    public AccessToken getAccessToken() {
        return null;
    }
}
