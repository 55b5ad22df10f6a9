package com.ixtera.chromavid.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text entry field. Calligraphy gives it the font of the theme's textFieldStyle
 * (ChromaVidApp registers the class with that attribute).
 */
public class TextField extends AppCompatEditText {

    public TextField(Context context) {
        super(context);
    }

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
