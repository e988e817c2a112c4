/*
 * Stand-in for Google's push registration (a push service): no server is asked. register keeps a
 * registration id made for this app and sender in the app's preferences, unregister removes it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        String id = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + String.join(",", senderIds)).getBytes()).toString();
        preferences(context).edit().putString(REGISTRATION_ID, id).commit();
    }

    public static void unregister(Context context) {
        preferences(context).edit().remove(REGISTRATION_ID).commit();
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    public static void onDestroy(Context context) {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
