package com.selvaria.android.lights;

import java.util.List;

public class DisplayConfig {
    // Resolution and views: width, height of the portrait panel; offset and sharpening: landscape, portrait
    public XyPair<Integer> mPanelResolution;
    public XyPair<Float> mAlignmentOffset;
    public XyPair<List<Float>> mViewSharpeningCoefficients;
    public int mSystemDisparity;
    public XyPair<Integer> mNumViews;
    public XyPair<Float> mDotPitchInMm;

    public static class XyPair<T> {
        public T x;
        public T y;

        public XyPair(T x, T y) {
            this.x = x;
            this.y = y;
        }
    }
}
