package com.coui.appcompat.searchview;

// Stands in for the device maker's SDK search field that COUISearchViewAnimate.getSearchView()
// returns: an androidx SearchView that hands out its text field.

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

import com.coloros.oppodocvault.R;

public class COUISearchView extends SearchView {

    public COUISearchView(Context context) {
        super(context);
    }

    public COUISearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text field the query is typed into. */
    public SearchAutoComplete getSearchAutoComplete() {
        return findViewById(R.id.search_src_text);
    }
}
