package com.ixtera.chromavid.ui.view;

import android.view.animation.Interpolator;

/**
 * A bounce: the value overshoots 1 and swings back, fading out. amplitude sets how slowly the
 * swing dies down, frequency how many swings there are.
 */
public class MyBounceInterpolator implements Interpolator {
    private final double mAmplitude;
    private final double mFrequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
