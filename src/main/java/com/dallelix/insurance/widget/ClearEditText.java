/*
 * Gives a text field a tap-to-clear dot. Every text or focus change calls updateClearButton, which
 * puts the dot in the right compound-drawable slot only while the field is focused and not empty.
 * onTouchEvent clears the text when a finger lifts over that slot.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button: a grey dot at the end, shown while the focused field has text.
 * Tapping it empties the field.
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.LTGRAY);
        // setCompoundDrawables draws with the drawable's own bounds, so the dot is sized here to a
        // square of the text size.
        int size = (int) getTextSize();
        dot.setBounds(0, 0, size, size);
        clearDrawable = dot;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    // The super constructor sets the text before clearDrawable exists, hence the null check.
    private void updateClearButton() {
        if (clearDrawable == null) return;
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Total right padding includes the dot's width. On a 300 px field with 60 px of it, a lift
        // at x 240 or more clears the text, and onTextChanged then hides the dot.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
