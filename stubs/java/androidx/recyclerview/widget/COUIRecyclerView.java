package androidx.recyclerview.widget;

// Stands in for the device maker's SDK class of the same name (it lives in the RecyclerView
// package): a RecyclerView that keeps the pointer-down flag it is given.

import android.content.Context;
import android.util.AttributeSet;

public class COUIRecyclerView extends RecyclerView {
    private boolean enablePointerDownAction = true;

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnablePointerDownAction(boolean enable) {
        enablePointerDownAction = enable;
    }
}
