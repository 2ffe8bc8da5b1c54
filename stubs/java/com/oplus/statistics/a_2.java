package com.oplus.statistics;

// Stands in for the device maker's SDK statistics configuration; this stand-in needs no settings.

public class a_2 {

    private a_2() {
    }

    /** Builder: new a_3().a() */
    public static class a_3 {

        /** Builds the configuration. */
        public a_2 a() {
            return new a_2();
        }
    }
}
