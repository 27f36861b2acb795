// Stand-in for MPAndroidChart's Easing (the library is not served here): keeps the easing curves the app names; draws nothing.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Two easing curves as TimeInterpolators: Linear passes input through; EaseInOutBounce mirrors a
 * four-arc bounce about the midpoint.
 */
public class Easing {

    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    public static final EasingFunction Linear = input -> input;

    public static final EasingFunction EaseInOutBounce = input -> {
        if (input < 0.5f) {
            return (1f - bounceOut(1f - input * 2f)) * 0.5f;
        }
        return bounceOut(input * 2f - 1f) * 0.5f + 0.5f;
    };

    private static float bounceOut(float t) {
        if (t < 1f / 2.75f) {
            return 7.5625f * t * t;
        } else if (t < 2f / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        }
        t -= 2.625f / 2.75f;
        return 7.5625f * t * t + 0.984375f;
    }
}
