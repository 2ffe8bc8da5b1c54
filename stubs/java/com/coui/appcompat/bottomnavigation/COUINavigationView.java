package com.coui.appcompat.bottomnavigation;

// Stands in for the device maker's SDK class of the same name: a material BottomNavigationView
// (its menu comes from the app:menu attribute) with the SDK's listener type.

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class COUINavigationView extends BottomNavigationView {

    /** Item listener. */
    public interface c {
        /** Returns true to show the item as selected. */
        boolean onNavigationItemSelected(MenuItem item);
    }

    public COUINavigationView(Context context) {
        super(context);
    }

    public COUINavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUINavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnNavigationItemSelectedListener(c listener) {
        setOnItemSelectedListener(listener == null ? null : listener::onNavigationItemSelected);
    }
}
