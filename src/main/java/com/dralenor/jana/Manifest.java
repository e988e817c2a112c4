/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.dralenor.jana;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dralenor.jana.permission.C2D_MESSAGE";
    }
}
