/*
 * Custom view that draws a single string, the entry of data at selectedPosition, centred
 * horizontally and vertically. Callers set the list and the position in any order; each setter
 * calls invalidate so the next draw picks up the change.
 */
package com.solsabex.dynamo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected item of a list of texts, centred; the service check names the step it is on.
 */
public class WheelPicker extends View {
    private List<String> data = new ArrayList<>();
    private int selectedPosition = 0;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Scaling by scaledDensity makes the size 18 sp, so it follows the user's font-size
        // setting.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.BLACK);
    }

    public void setData(final List<String> data) {
        // The list is stored as given, not copied, so later changes to it show on the next draw.
        this.data = data;
        invalidate();
    }

    public void selectItemPosition(final int position) {
        setSelectedItemPosition(position);
    }

    public void setSelectedItemPosition(final int position) {
        selectedPosition = position;
        invalidate();
    }

    public void setSelectedItemTextColor(final int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // A position outside the list, including any position while the list is empty, draws
        // nothing instead of throwing.
        if (selectedPosition < 0 || selectedPosition >= data.size()) return;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so this centres the glyphs' box: for height
        // 100, ascent -20, descent 5, the baseline is (100 + 20 - 5) / 2 = 57.5.
        float baseline = (getHeight() - metrics.ascent - metrics.descent) / 2;
        canvas.drawText(data.get(selectedPosition), getWidth() / 2f, baseline, textPaint);
    }
}
