/*
 * Draws a circular progress indicator in a square view: a full stroked oval as the track, with a
 * thinner round-capped arc over it. The constructor reads stroke width, progress, foreground
 * colour, start offset and max from XML attributes, falling back to the field defaults. onMeasure
 * picks the square's side and insets both bounds by half the stroke, and onDraw turns progress
 * into a sweep angle relative to max.
 */
package com.solsabex.dynamo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.dynamo.R;

public class CircleProgressBar extends View {
    private Paint backPaint, forePaint;
    /**
     * From XML this is converted to pixels by getDimension; the default of 4 is used as raw
     * pixels.
     */
    private float strokeWidth = 4.0f;
    private float progress = 0.0f;
    private int startOffset = 0;
    private int max = 100;
    private RectF ovalBounds, arcBounds;
    private int backColor, foreColor;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        backColor = ContextCompat.getColor(context, R.color.colorBoosterBackgroundDay);
        foreColor = ContextCompat.getColor(context, R.color.colorBoosterForeground);

        ovalBounds = new RectF();
        arcBounds = new RectF();

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar,0, 0);

        try {
            strokeWidth = attributes.getDimension(R.styleable.CircleProgressBar_strokeWidth, strokeWidth);
            progress = attributes.getFloat(R.styleable.CircleProgressBar_progress, progress);
            foreColor = attributes.getInt(R.styleable.CircleProgressBar_foreColor, foreColor);
            startOffset = attributes.getInt(R.styleable.CircleProgressBar_startOffset, startOffset);
            max = attributes.getInt(R.styleable.CircleProgressBar_max, max);
        } finally {
            attributes.recycle();
        }

        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(backColor);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(strokeWidth);

        forePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        forePaint.setColor(foreColor);
        forePaint.setStyle(Paint.Style.STROKE);
        // The arc stroke is 80% of the track stroke, so it sits inside the track with round ends.
        forePaint.setStrokeWidth(strokeWidth * 0.8f);
        forePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(ovalBounds, backPaint);

        // Progress maps linearly onto 360 degrees, e.g. 25 of max 100 sweeps 90 degrees; a max of
        // 0 gives an infinite or NaN sweep.
        float sweepAngle = (progress * 360.0f) / max;

        // Canvas angles start at 3 o'clock and grow clockwise, so 90 starts the arc at the bottom
        // of the circle.
        canvas.drawArc(arcBounds, 90, sweepAngle, false, forePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The smaller side wins, so the view is always square.
        int d = Math.min(w, h);

        setMeasuredDimension(d, d);

        // Insetting by half the stroke keeps the whole stroke inside the view, e.g. stroke 4 and
        // side 100 give bounds 2 to 98.
        ovalBounds.set (0.0f + (strokeWidth / 2.0f), 0.0f + (strokeWidth / 2.0f), d - (strokeWidth / 2.0f), d - (strokeWidth / 2.0f));
        // Inset by half of the thinner arc stroke, e.g. 1.6 to 98.4 for stroke 4, so the arc is
        // centred on the same circle as the track.
        arcBounds.set (0.0f + (strokeWidth / 2.0f) * 0.8f, 0.0f + (strokeWidth / 2.0f) * 0.8f, d - (strokeWidth / 2.0f) * 0.8f, d - (strokeWidth / 2.0f) * 0.8f);
    }

    public void setProgress (float progress) {
        this.progress = progress;
        invalidate ();
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        backPaint.setColor(backColor);

        invalidate();
        requestLayout();
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
        forePaint.setColor(this.foreColor);

        invalidate();
        requestLayout();
    }
}
