/*
 * Draws a vertical column of ten filled circles as a battery gauge: dots numbered up to
 * batteryLevel use the power paint, and higher dots use the empty paint. Both paint colours are
 * picked again on every draw from batteryLevel and isDay, so the setters only store a value and
 * invalidate. Width is fixed by the dot diameter and padding, and height comes from the parent's
 * measure spec. setHeight recomputes the gap so the ten dots spread over the given height.
 */
package com.solsabex.dynamo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.dynamo.R;
import com.solsabex.dynamo.utils.AppUtils;

public class BatteryDotView extends View {
    private Paint powerPaint, emptyPaint;
    /**
     * setHeight's factor 20 (ten diameters) and divisor 9 (nine gaps) depend on this count.
     */
    private final int dotCount = 10;
    private int measuredWidth, measuredHeight;
    private float dotRadius, dotGap;
    private int batteryLevel = 0;
    private int viewHeight;
    private boolean isDay = true;
    private Context context;

    public BatteryDotView(Context context) {
        super(context);
        initialize(context);
    }

    public BatteryDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BatteryDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        dotRadius = AppUtils.dipToPx(9);
        dotGap = AppUtils.dipToPx(5);

        powerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        powerPaint.setStyle(Paint.Style.FILL);
        powerPaint.setColor(ContextCompat.getColor(context, R.color.colorBatteryHasPowerDay));

        emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(ContextCompat.getColor(context, R.color.colorBatteryNoPowerDay));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // measuredWidth / 2 is integer division before widening, e.g. 51 / 2 gives 25.0.
        float cx = measuredWidth / 2;
        // Centre of the first (top) dot sits 15dp below the top edge.
        float cy = AppUtils.dipToPx(15);

        // Levels 2 and 3 use the warning colour; 1 or less, including 0 and negatives, uses the
        // error colour; above 3 uses the day or night power colour.
        if (batteryLevel > 1 && batteryLevel <= 3) {
            powerPaint.setColor(ContextCompat.getColor(context, R.color.colorBatteryWaring));
        } else if (batteryLevel <= 1) {
            powerPaint.setColor(ContextCompat.getColor(context, R.color.colorBatteryError));
        } else if (batteryLevel > 3) {
            if (isDay) {
                powerPaint.setColor(ContextCompat.getColor(context, R.color.colorBatteryHasPowerDay));
            } else {
                powerPaint.setColor(ContextCompat.getColor(context, R.color.colorBatteryHasPowerNight));
            }
        }

        if (isDay) {
            emptyPaint.setColor(ContextCompat.getColor(context, R.color.colorBatteryNoPowerDay));
        } else {
            emptyPaint.setColor(ContextCompat.getColor(context, R.color.colorBatteryNoPowerNight));
        }

        // Counts down from 10, so dot 10 is drawn at the top and the lit dots gather at the
        // bottom. E.g. level 4 draws six empty dots and then four powered ones; any level of 10 or
        // more lights all ten.
        for (int batteryPower = dotCount; batteryPower > 0; batteryPower--) {
            float radius;
            Paint paint;

            if (batteryPower > batteryLevel) {
                radius = dotRadius;
                paint = emptyPaint;
            } else {
                radius = dotRadius;
                paint = powerPaint;
            }

            canvas.drawCircle(cx, cy, radius, paint);
            // Each step moves one diameter plus the gap down to the next centre.
            cy += (dotRadius * 2.0f) + dotGap;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast applies to dotRadius alone, before doubling; e.g. a radius of 23.625px becomes
        // 23, then 46, plus padding and a 4px margin.
        measuredWidth = (int) dotRadius * 2 + getPaddingLeft() + getPaddingRight() + 4;
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setHeight(int height) {
        viewHeight = height;
        // Nine gaps share the height left after the 15dp top offset and ten diameters. E.g. at
        // density 1 with height 295: (295 − 15 − 180) / 9 ≈ 11.1. A smaller height gives a
        // negative gap, and the dots overlap.
        dotGap = (viewHeight - AppUtils.dipToPx(15) - (dotRadius * 20.0f)) / 9.0f;
        invalidate();
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
        invalidate();
    }

    public void setIsDay(boolean isDay) {
        this.isDay = isDay;
        invalidate();
    }
}
