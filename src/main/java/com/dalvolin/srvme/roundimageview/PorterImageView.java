/*
 * Draws the normal image into an offscreen layer, then composites a cached mask over it so that
 * only pixels under the mask's opaque area stay. The mask bitmap is built lazily on the first draw
 * at the view's size, and is thrown away whenever the size changes. With setSquare, measuring
 * trims the view to its shorter side.
 */
package com.dalvolin.srvme.roundimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view drawn through a mask: subclasses paint the mask's opaque area in paintMaskCanvas,
 * and only that part of the image is shown.
 */
public abstract class PorterImageView extends AppCompatImageView {

    /**
     * Black at full alpha, because only alpha is kept in the mask bitmap; subclasses paint with it
     * to mark what shows.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_IN keeps each image pixel scaled by the mask's alpha there: alpha 0 clears it, alpha 255
     * keeps it as it is.
     */
    private final Paint dstInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mask;
    private boolean square;

    public PorterImageView(Context context) {
        super(context);
        setup();
    }

    public PorterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PorterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        maskPaint.setColor(Color.BLACK);
        dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setSquare(boolean square) {
        this.square = square;
        requestLayout();
    }

    protected abstract void paintMaskCanvas(Canvas maskCanvas, Paint maskPaint, int width, int height);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (square) {
            // E.g. a measured 200 by 120 becomes 120 by 120.
            int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(side, side);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drops the mask so the next onDraw rebuilds it at the new size instead of stretching an
        // old one.
        mask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Bitmap.createBitmap throws for a zero or negative size, so nothing is drawn until the
        // view has a size.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (mask == null) {
            // ALPHA_8 stores one byte of alpha per pixel, which is all a DST_IN mask needs.
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            paintMaskCanvas(new Canvas(mask), maskPaint, w, h);
        }
        // The layer confines DST_IN to the image just drawn; without it the mask would also clear
        // whatever lies behind the view.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, dstInPaint);
        // The image must be drawn before the mask, and the layer restored last, so the masked
        // result is composited onto the screen canvas.
        canvas.restoreToCount(layer);
    }
}
