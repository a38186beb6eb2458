/*
 * Names the three easing directions that ExpoInterpolator uses to pick its curve.
 */
package com.dalvolin.srvme.utills;

public class EasingType {
    public enum Type {
        IN,
        OUT,
        INOUT
    };
}
