/*
 * Justifies text by hand: the TextView's own Layout decides where lines break, but this class
 * draws every line itself and does not call super.onDraw. A line that is not the last and does not
 * end in a newline is drawn one character at a time, with equal extra spacing between characters,
 * so it reaches the view's width. All other lines are drawn at natural spacing from the left edge.
 * A leading pair of ASCII spaces, or of ideographic spaces, is drawn first at its natural width.
 */
package com.solsabex.dynamo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

public class JustifyTextView extends AppCompatTextView {
    /**
     * Baseline of the line being drawn, rebuilt from scratch on every draw.
     */
    private int yOffset;
    private int viewWidth;

    public JustifyTextView (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    @Override
    protected void onDraw (Canvas canvas) {
        TextPaint tp = getPaint();
        tp.setColor(this.getCurrentTextColor());
        tp.drawableState = this.getDrawableState();
        viewWidth = this.getMeasuredWidth();
        String text = this.getText ().toString ();
        // The first baseline sits one text size below the top, with no padding added, e.g. 40px
        // text puts it at y 40.
        yOffset = 0;
        yOffset += (int) this.getTextSize ();
        Layout layout = this.getLayout ();

        // Before the TextView has built a layout there are no line breaks to follow, so nothing is
        // drawn.
        if (layout == null) {
            return;
        }

        int lineHeight;
        Paint.FontMetrics fm = tp.getFontMetrics();
        float fontHeight = (float) Math.ceil(fm.descent - fm.ascent);
        // Line height is the rounded-up font height, times the multiplier, plus the extra spacing,
        // e.g. ascent −37.1 and descent 9.8 give 47, which stays 47 at 1.0 and 0.
        lineHeight = (int) ((int) fontHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            // Natural width of the whole line, used below to find the spare width to share out.
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, this.getPaint());
            String line = text.substring(lineStart, lineEnd);

            // justify every line except the last one and those ending with a line break
            if (line != null && line.length() != 0 && line.charAt(line.length() - 1) != '\n'
                    && i < layout.getLineCount() - 1) {
                float x = 0.0f;

                // Two leading ASCII spaces, on a line longer than three characters, are drawn at
                // natural width and removed, so the spacing loop starts after them.
                if (line.length() > 3 && (line.charAt(0) == ' ' && line.charAt(1) == ' ')) {
                    canvas.drawText("  ", 0.0f, this.yOffset, this.getPaint());
                    float blankWidth = StaticLayout.getDesiredWidth("  ", this.getPaint());
                    x = 0.0f + blankWidth;
                    line = line.substring(2);
                }

                int start = 0;
                // Spare width is split over the gaps between characters, e.g. a view 500 wide with
                // a 470-wide, 16-character line adds 30 / 15 = 2px per gap.
                float charSpacing = (this.viewWidth - width) / (line.length() - 1);

                if (line.length() > 2) {
                    // 12288 is U+3000, the ideographic space; a pair of them is drawn as an indent
                    // and skipped by the loop.
                    if (line.charAt(0) == 12288 && line.charAt(1) == 12288) {
                        String indent = line.substring(0, 2);
                        float indentWidth = StaticLayout.getDesiredWidth(indent, this.getPaint());
                        canvas.drawText(indent, x, this.yOffset, this.getPaint());
                        start = 2;
                        x += indentWidth;
                    }
                }

                for (int j = start; j < line.length(); j++) {
                    String c = String.valueOf(line.charAt(j));
                    float charWidth = StaticLayout.getDesiredWidth(c, this.getPaint());
                    canvas.drawText(c, x, this.yOffset, this.getPaint());
                    x += charWidth;

                    // No spacing after the last character, so the line ends at the right edge.
                    if (j < line.length() - 1) {
                        x += charSpacing;
                    }
                }
            } else {
                // Lines that are not justified keep natural spacing, starting at x 0.
                canvas.drawText(line, 0.0f, this.yOffset, tp);
            }

            this.yOffset += lineHeight;
        }
    }

    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
