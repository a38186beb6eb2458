/*
 * Shows an image masked to a circle: it overrides the base view's mask drawing with a centred
 * circle whose diameter is the shorter side.
 */
package com.dalvolin.srvme.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class PorterCircularImageView extends PorterImageView {

    /**
     * Reused on every mask draw instead of allocating a new rectangle each time.
     */
    private final RectF rect = new RectF();

    public PorterCircularImageView(Context context) {
        super(context);
        setup();
    }


    public PorterCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PorterCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        setSquare(true);
    }

    @Override
    protected void paintMaskCanvas(Canvas canvas, Paint paint, int w, int h) {
        float radius = Math.min(w, h) / 2.0f; // Take the smaller of the width and height and divide by 2 to get the radius
        rect.set(0, 0 , w, h);
        // Example: w = 200 and h = 120 give radius 60 centred at (100, 60), touching top and
        // bottom with 40 pixels clear on each side.
        canvas.drawCircle(rect.centerX(),rect.centerY(), radius, paint);
    }
}
