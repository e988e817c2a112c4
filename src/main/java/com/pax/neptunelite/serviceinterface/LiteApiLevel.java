package com.pax.neptunelite.serviceinterface;

/**
 * API level and version of this client, sent to the Neptune service's level check.
 */
public class LiteApiLevel {
    private static final int LEVEL = 1;
    private static final int VER = 1;

    public static int getLevel() {
        return LEVEL;
    }

    public static int getVer() {
        return VER;
    }
}
