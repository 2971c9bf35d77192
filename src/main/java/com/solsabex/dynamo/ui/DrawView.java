/*
 * Draws a large number with a smaller "%" suffix to its right, centred horizontally and using a
 * bundled font resource. The number and the suffix each have their own TextPaint and a
 * StaticLayout built at their measured width. onMeasure reports the given size for EXACTLY specs,
 * and otherwise sizes from these layouts and the padding. setText rebuilds the number's layout at
 * the width of "100", and setTextColor recolours both paints.
 */
package com.solsabex.dynamo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.dynamo.R;

public class DrawView extends View {
    String text = "100";
    String suffix = "%";
    TextPaint textPaint = new TextPaint();
    StaticLayout textLayout;
    TextPaint suffixPaint;
    StaticLayout suffixLayout;

    public DrawView (final Context context, final AttributeSet attrs) {
        super (context, attrs);

        textPaint.setAntiAlias(true);
        textPaint.setTypeface(ResourcesCompat.getFont(getContext(),R.font.arial_normal));

        // Size is 72 times the display density in pixels, e.g. 144px at density 2, with no
        // font-scale factor.
        textPaint.setTextSize(72 * getResources ().getDisplayMetrics ().density);
        textPaint.setColor (Color.BLACK);
        int textWidth = (int) textPaint.measureText (text);
        // Layout width equals the measured text width, so "100" fits on one line.
        textLayout = new StaticLayout (text, textPaint, textWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        suffixPaint = new TextPaint ();
        suffixPaint.setTypeface(ResourcesCompat.getFont(getContext(),R.font.arial_normal));
        suffixPaint.setAntiAlias(true);
        suffixPaint.setTextSize(36 * getResources ().getDisplayMetrics ().density);
        suffixPaint.setColor (Color.BLACK);
        int suffixWidth = (int) suffixPaint.measureText (suffix);
        suffixLayout = new StaticLayout (suffix, suffixPaint, suffixWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    @Override
    protected void onDraw (final Canvas canvas) {
        super.onDraw (canvas);

        canvas.save ();
        int textWidth = (int) textPaint.measureText (text);
        int suffixWidth = (int) suffixPaint.measureText (suffix);

        // Centres number and suffix together, e.g. a 300px view with a 200px number and a 50px
        // suffix starts at x 25, with y at the top padding.
        canvas.translate ((this.getWidth () - textWidth - suffixWidth) / 2, this.getPaddingTop ());
        textLayout.draw (canvas);
        // This translation adds to the first one, so the suffix starts right after the number, and
        // its top lands at the top padding plus half the height not used by the suffix.
        canvas.translate (textWidth, (this.getHeight () - suffixLayout.getHeight ()) / 2);
        suffixLayout.draw (canvas);

        // Restoring undoes both translations so later drawing starts from the view's origin.
        canvas.restore ();
    }

    @Override
    protected void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode (widthMeasureSpec);
        int widthSize = MeasureSpec.getSize (widthMeasureSpec);
        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact width, the view wants the number's width, plus the suffix's width
            // and the horizontal padding.
            width = textLayout.getWidth () + getPaddingLeft () + getPaddingRight ();
            width += (int)suffixPaint.measureText (suffix);

            if (widthMode == MeasureSpec.AT_MOST) {
                if (width > widthSize) {
                    width = widthSize;
                    // When the limit is smaller, the number's layout is rebuilt at the clamped
                    // width, which can wrap it onto more lines and raise the height computed
                    // below.
                    textLayout = new StaticLayout (text, textPaint, width, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                }
            }
        }

        int heightMode = MeasureSpec.getMode (heightMeasureSpec);
        int heightSize = MeasureSpec.getSize (heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Height comes from the number's layout alone; the smaller suffix is drawn within that
            // height.
            height = textLayout.getHeight () + getPaddingTop () + getPaddingBottom ();

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min (height, heightSize);
            }
        }

        setMeasuredDimension (width, height);
    }

    public void setText (final String text) {
        this.text = text;
        // The layout width is always that of "100", not of the new text, so wider text may wrap;
        // onDraw still centres using the real width of the text.
        int textWidth = (int)textPaint.measureText ("100");
        textLayout = new StaticLayout (this.text, textPaint, textWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        invalidate ();
    }

    public void setTextColor (final int color) {
        textPaint.setColor (color);
        suffixPaint.setColor (color);
        invalidate ();
    }
}
