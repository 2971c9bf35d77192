/*
 * Draws whatever text Layout was last given through setLayout straight onto the canvas, so
 * setLayout must be called before the first draw.
 */
package com.solsabex.dynamo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.view.View;

public final class TextLayoutView extends View {

    private Layout layout;

    public TextLayoutView(Context context) {
        super(context);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layout.draw(canvas);
    }

    public final void setLayout(Layout layout) {
        this.layout = layout;
    }
}
