package com.coui.appcompat.o;

// Stands in for the device maker's SDK class of the same name: the maker's UI version code.

public class b {

    /** Always 0: there is no maker UI here, and callers treat 0 like a current version. */
    public static int a() {
        return 0;
    }
}
