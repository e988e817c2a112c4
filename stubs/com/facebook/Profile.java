/* Stand-in for the Facebook SDK (a sign-in service): no account, every login is cancelled. */
package com.facebook;

import android.net.Uri;

public class Profile {
    public static Profile getCurrentProfile() {
        return null;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
