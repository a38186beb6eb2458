/*
 * Maps animation progress through an exponential curve picked once at construction: IN starts
 * slow, OUT ends slow and INOUT does both, pinned to exactly 0 and 1 at the ends.
 */
package com.dalvolin.srvme.utills;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {
    private EasingType.Type type;

    public ExpoInterpolator(EasingType.Type type) {
        this.type = type;
    }

    public float getInterpolation(float input) {
        if (this.type == EasingType.Type.IN)
            return in(input);
        else if (this.type == EasingType.Type.OUT)
            return out(input);
        else if (this.type == EasingType.Type.INOUT)
            return inout(input);

        // A null type lands here and returns 0.
        return 0;
    }

    private float in(float t) {
        // Without the zero check, 2^-10 would leave about 0.001 at the start.
        return (float) ((t == 0.0D) ? 0.0 : Math.pow(2.0D, 10.0F * (t - 1.0F)));
    }

    private float out(float t) {
        if (t >= 1.0F)
            return 1.0F;
        return (float) (-Math.pow(2.0D, -10.0F * t) + 1.0D);
    }

    private float inout(float t) {
        if (t == 0.0F)
            return 0.0F;
        if (t >= 1.0F)
            return 1.0F;
        // Doubling splits the range into two halves, and at t = 0.5 both branches meet at 0.5.
        t *= 2.0F;
        if (t < 1.0F) {
            return 0.5F * (float)Math.pow(2.0D, 10.0F * (t - 1.0F));
        }
        return 0.5F * (float)(-Math.pow(2.0D, -10.0F * (t - 1.0F)) + 2.0D);
    }
}
