/* Stand-in for the Facebook SDK (a sign-in service): no account, every login is cancelled. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;
    /** The read permissions of the last login asked for. */
    public final List<String> permissions = new ArrayList<String>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions.clear();
        this.permissions.addAll(permissions);
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void logOut() {
    }
}
