package com.solvovex.utils.fileutils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image button that stays "clicked" after a click until its window has focus again, so a
 * second tap before the opened screen appears can be ignored.
 */
public class CustomImageView extends AppCompatImageView {

    private boolean clicked;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        setClicked(true);
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            setClicked(false);
        }
    }
}
