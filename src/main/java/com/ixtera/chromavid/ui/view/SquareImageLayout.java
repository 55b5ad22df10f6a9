/*
 * An image view whose height is measured under the same constraint as its width, because the width
 * spec is passed for both sides. With an exact width of 200 px, the height is also 200 px,
 * whatever height the layout asks for.
 */
package com.ixtera.chromavid.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView as tall as it is wide. */
public class SquareImageLayout extends AppCompatImageView {

    public SquareImageLayout(Context context) {
        super(context);
    }

    public SquareImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
