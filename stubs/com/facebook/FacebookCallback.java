/* Stand-in for the Facebook SDK (a sign-in service): no account, every login is cancelled. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
