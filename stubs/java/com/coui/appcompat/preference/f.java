package com.coui.appcompat.preference;

// Stands in for the device maker's SDK class of the same name: a PreferenceFragmentCompat whose
// members the app calls by their shrunk names. Each one delegates to the androidx member.

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

public class f extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /** Subclasses override a(...) to supply the list. */
    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return a(inflater, parent, savedInstanceState);
    }

    /** onCreateRecyclerView */
    public RecyclerView a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return super.onCreateRecyclerView(inflater, parent, savedInstanceState);
    }

    /** getListView */
    public RecyclerView e() {
        return getListView();
    }

    /** onCreateLayoutManager */
    public RecyclerView.LayoutManager f() {
        return onCreateLayoutManager();
    }

    /** addPreferencesFromResource */
    public void b(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    /** findPreference */
    public Preference a(CharSequence key) {
        return findPreference(key);
    }
}
