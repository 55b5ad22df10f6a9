/*
 * Lays out a single child turned by a right angle. setAngle rounds any angle to 0, 90, 180 or 270
 * and asks for a new layout. onMeasure swaps the child's width and height constraints while
 * sideways, and onLayout centres the child and applies the turn, so a new angle shows only after
 * the next layout pass.
 */
package com.ixtera.chromavid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child and turns it by 0, 90, 180 or 270 degrees (setAngle). For 90 and 270 the child
 * is measured with the width and height swapped, so that once turned it fills this layout.
 */
public class RotateLayout extends ViewGroup {
    /**
     * Stays 0, 90, 180 or 270: it starts at 0 and setAngle writes it only after rounding.
     */
    private int angle = 0;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAngle(int angle) {
        // Brings any int into 0 to 359, negatives included: -90 gives 270, 450 gives 90.
        int normalized = ((angle % 360) + 360) % 360;
        // Rounds down to the right angle below: 135 gives 90, 359 gives 270.
        normalized = (normalized / 90) * 90;
        // An equal angle does nothing, so repeated calls cost no layout pass.
        if (this.angle != normalized) {
            this.angle = normalized;
            requestLayout();
            invalidate();
        }
    }

    private boolean isSideways() {
        return angle == 90 || angle == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (isSideways()) {
            // While sideways, the child's width limit is this layout's height, and its height
            // limit is this layout's width.
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                    resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                    resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return;
        }
        int width = r - l;
        int height = b - t;
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        // The child sits centred and turns about its centre, which then covers this layout.
        int left = (width - childWidth) / 2;
        int top = (height - childHeight) / 2;
        child.layout(left, top, left + childWidth, top + childHeight);
        child.setPivotX(childWidth / 2f);
        child.setPivotY(childHeight / 2f);
        // The turn is applied only here, which is why setAngle must request a layout.
        child.setRotation(angle);
    }
}
