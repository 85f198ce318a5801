// Stand-in for Fresco's RoundingParams (com.facebook.drawee.generic), written for this build: the
// corner radius asked for (the stand-in view shows images unrounded).
package com.facebook.drawee.generic;

public class RoundingParams {
    private final float cornersRadius;

    private RoundingParams(float cornersRadius) {
        this.cornersRadius = cornersRadius;
    }

    public static RoundingParams fromCornersRadius(float radius) {
        return new RoundingParams(radius);
    }

    public float getCornersRadius() {
        return cornersRadius;
    }
}
