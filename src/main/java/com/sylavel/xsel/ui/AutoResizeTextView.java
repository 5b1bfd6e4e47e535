/*
 * Shrinks the text one pixel at a time, starting from the size the view was built with, until the
 * estimated wrapped lines fit both getMaxLines and the content height, and stops at MIN_TEXT_SIZE.
 * Each text change requests a layout, and each layout reruns the fit against the box inside the
 * compound padding.
 */
package com.sylavel.xsel.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to MIN_TEXT_SIZE, until the text fits its box.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8f;
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, so each fit starts again from the built size, and the text can grow back when
        // shorter text replaces longer text.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    private void resizeText(int width, int height) {
        // A box with no size yet, as before the first layout, is skipped, which also keeps width
        // out of the division below.
        if (width <= 0 || height <= 0) return;
        String text = getText().toString();
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        int lines = Math.max(1, getMaxLines());
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Counts lines as if the text could break at any point: text 250 px wide in a 100 px
            // box gives ceil(2.5) = 3 lines.
            int linesNeeded = (int) Math.ceil(paint.measureText(text) / width);
            if (Math.max(1, linesNeeded) <= lines
                    && Math.max(1, linesNeeded) * (metrics.descent - metrics.ascent) <= height) break;
            size -= 1f;
        }
        // Pixels in and out, since getTextSize returns pixels; setting only on change avoids
        // asking for another layout when the size is already right.
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
