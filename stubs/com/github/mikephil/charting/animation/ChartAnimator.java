// Stand-in for MPAndroidChart's ChartAnimator (the library is not served here): keeps the animation phases, which stay at 1 because nothing is animated; draws nothing.
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
