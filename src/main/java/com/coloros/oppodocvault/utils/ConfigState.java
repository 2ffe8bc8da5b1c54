/*
 * Holds a static enabled flag that isEnabled reports; it starts false.
 */
package com.coloros.oppodocvault.utils;

public class ConfigState {
    private static boolean sEnabled;
    private static boolean sPendingEnable;

    public static boolean isEnabled() {
        return sEnabled;
    }

}
