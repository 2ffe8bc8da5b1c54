package com.coui.appcompat.lockview;

// Stands in for the device maker's SDK class of the same name: a row of PIN dots, filled for each
// digit entered.

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.oppodocvault.R;

public class COUISimpleLock extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotGap;
    private int dotCount = 4;
    private int entered;

    public COUISimpleLock(Context context) {
        this(context, null);
    }

    public COUISimpleLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = 6 * density;
        dotGap = 16 * density;
        paint.setColor(context.getColor(R.color.coui_standin_dot));
        paint.setStrokeWidth(1.5f * density);
    }

    /** Type 1 is a six-digit PIN, any other type a four-digit one. */
    public void setSimpleLockType(int type) {
        dotCount = type == 1 ? 6 : 4;
        entered = Math.min(entered, dotCount);
        requestLayout();
        invalidate();
    }

    /** One more digit was entered; the digit itself is not shown. */
    public void setOneCode(int number) {
        if (entered < dotCount) {
            entered++;
            invalidate();
        }
    }

    public void setDeleteLast(boolean delete) {
        if (delete && entered > 0) {
            entered--;
            invalidate();
        }
    }

    public void setClearAll(boolean clear) {
        if (clear) {
            entered = 0;
            invalidate();
        }
    }

    /** A new sideways shake of the dots each call; the caller starts it. */
    public Animator getFailedAnimator() {
        float offset = dotGap;
        ObjectAnimator shake = ObjectAnimator.ofFloat(this, "translationX",
                0, -offset, offset, -offset / 2, offset / 2, 0);
        shake.setDuration(400);
        return shake;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (dotCount * 2 * dotRadius + (dotCount - 1) * dotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * dotRadius + paint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = dotCount * 2 * dotRadius + (dotCount - 1) * dotGap;
        float x = (getWidth() - rowWidth) / 2 + dotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < dotCount; i++) {
            paint.setStyle(i < entered ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, dotRadius, paint);
            x += 2 * dotRadius + dotGap;
        }
    }
}
