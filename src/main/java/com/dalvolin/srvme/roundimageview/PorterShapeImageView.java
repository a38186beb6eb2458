package com.dalvolin.srvme.roundimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dalvolin.srvme.R;

/**
 * Image view masked by the drawable given in XML as app:siShape (e.g. a rounded-corner shape);
 * without one the whole view shows.
 */
public class PorterShapeImageView extends PorterImageView {

    private Drawable shape;

    /**
     * Only the XML constructor exists, so this view can only be created by inflation.
     */
    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PorterShapeImageView);
        shape = a.getDrawable(R.styleable.PorterShapeImageView_siShape);
        // The drawable read above stays usable after the TypedArray is recycled.
        a.recycle();
    }

    @Override
    protected void paintMaskCanvas(Canvas maskCanvas, Paint maskPaint, int width, int height) {
        if (shape == null) {
            maskCanvas.drawRect(0, 0, width, height, maskPaint);
        } else {
            // The bounds are reset on every mask rebuild, so the shape stretches to the current
            // size.
            shape.setBounds(0, 0, width, height);
            shape.draw(maskCanvas);
        }
    }
}
