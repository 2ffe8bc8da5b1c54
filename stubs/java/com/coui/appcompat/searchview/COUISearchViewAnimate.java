package com.coui.appcompat.searchview;

// Stands in for the device maker's SDK class of the same name: a search bar with two states.
// State 0 shows a hint field (a tap on it enters state 1); state 1 shows the search field and a
// cancel button. It can also be set behind a toolbar, where it stays hidden until shown.

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.coloros.oppodocvault.R;

import java.util.ArrayList;
import java.util.List;

public class COUISearchViewAnimate extends LinearLayout {

    public interface OnCancelButtonClickListener {
        /** Returns true if handled; otherwise the bar goes back to state 0 itself. */
        boolean onClickCancel();
    }

    public interface OnStateChangeListener {
        void onStateChange(int fromState, int toState);
    }

    private final List<OnCancelButtonClickListener> cancelListeners = new ArrayList<>();
    private final List<OnStateChangeListener> stateListeners = new ArrayList<>();
    private final View hintLayout;
    private final TextView hintView;
    private final View searchIcon;
    private final COUISearchView searchView;
    private final View cancelButton;
    private int state;
    private boolean iconCanAnimate = true;

    public COUISearchViewAnimate(Context context) {
        this(context, null);
    }

    public COUISearchViewAnimate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.coui_standin_search_view_animate, this);
        hintLayout = findViewById(R.id.animated_hint_layout);
        hintView = findViewById(R.id.animated_hint);
        searchIcon = findViewById(R.id.animated_search_icon);
        searchView = findViewById(R.id.coui_standin_search_view);
        cancelButton = findViewById(R.id.coui_standin_search_cancel);
        searchView.setIconifiedByDefault(false);

        // The hint text comes from android:hint, else the platform's "Search".
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
        CharSequence hint = a.getText(0);
        a.recycle();
        setQueryHint(hint != null ? hint : context.getText(android.R.string.search_go));

        hintLayout.setOnClickListener(v -> changeStateWithAnimation(1));
        cancelButton.setOnClickListener(v -> onCancel());
    }

    private void onCancel() {
        boolean handled = false;
        for (OnCancelButtonClickListener listener : new ArrayList<>(cancelListeners)) {
            handled |= listener.onClickCancel();
        }
        if (!handled) {
            changeStateWithAnimation(0);
        }
    }

    public void addOnCancelButtonClickListener(OnCancelButtonClickListener listener) {
        cancelListeners.add(listener);
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        stateListeners.add(listener);
    }

    /** Goes to state 0 (hint) or 1 (editing), fading in what it shows, and tells the listeners. */
    public void changeStateWithAnimation(int newState) {
        if (newState == state) {
            return;
        }
        int oldState = state;
        state = newState;
        boolean editing = newState == 1;
        hintLayout.setVisibility(editing ? GONE : VISIBLE);
        searchView.setVisibility(editing ? VISIBLE : GONE);
        cancelButton.setVisibility(editing ? VISIBLE : GONE);
        View shown = editing ? searchView : hintView;
        shown.setAlpha(0f);
        shown.animate().alpha(1f).setDuration(150);
        if (!editing && iconCanAnimate) {
            searchIcon.setAlpha(0f);
            searchIcon.animate().alpha(1f).setDuration(150);
        }
        openSoftInput(editing);
        if (!editing) {
            searchView.clearFocus();
        }
        for (OnStateChangeListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChange(oldState, newState);
        }
    }

    public int getSearchState() {
        return state;
    }

    public COUISearchView getSearchView() {
        return searchView;
    }

    /** true focuses the search field and shows the keyboard; false hides the keyboard. */
    public void openSoftInput(boolean open) {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (open) {
            searchView.getSearchAutoComplete().requestFocus();
            imm.showSoftInput(searchView.getSearchAutoComplete(), 0);
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void setQueryHint(CharSequence hint) {
        hintView.setText(hint);
        searchView.setQueryHint(hint);
    }

    /** Whether the search icon fades back in when the hint returns. */
    public void setIconCanAnimate(boolean canAnimate) {
        iconCanAnimate = canAnimate;
    }

    /**
     * Moves this bar out of the menu item into the toolbar, hidden: the item then shows its own
     * icon, and showInToolBar brings the bar up over the toolbar.
     */
    public void setAtBehindToolBar(Toolbar toolbar, int gravity, MenuItem menuItem) {
        menuItem.setActionView((View) null);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setVisibility(GONE);
        toolbar.addView(this, new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
    }

    /** Shows the bar in state 1. */
    public void showInToolBar() {
        setVisibility(VISIBLE);
        changeStateWithAnimation(1);
    }

    /** Hides the bar in state 0. */
    public void hideInToolBar() {
        changeStateWithAnimation(0);
        setVisibility(GONE);
    }
}
