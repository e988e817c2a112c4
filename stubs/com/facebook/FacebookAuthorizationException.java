/* Stand-in for the Facebook SDK (a sign-in service): no account, every login is cancelled. */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
