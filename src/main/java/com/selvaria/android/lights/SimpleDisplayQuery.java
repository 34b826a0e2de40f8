/*
 * Reads the DisplayConfig once at construction and answers orientation-dependent queries from that
 * snapshot. For offset and sharpening, x holds landscape and y holds portrait values. Resolution
 * and view counts are stored as portrait width and height, and orient swaps them for landscape.
 */
package com.selvaria.android.lights;

import android.content.Context;

import java.util.List;

public class SimpleDisplayQuery {
    private DisplayConfig mDisplayConfig;

    public SimpleDisplayQuery(Context context) {
        mDisplayConfig = LeiaSDK.getDisplayManager(context).getDisplayConfig();
    }

    public float[] GetViewSharpening(boolean portrait) {
        List<Float> coefficients = portrait ? mDisplayConfig.mViewSharpeningCoefficients.y : mDisplayConfig.mViewSharpeningCoefficients.x;
        // Only the first two coefficients are returned, and a list with fewer than two throws.
        return new float[] {coefficients.get(0), coefficients.get(1)};
    }

    public float GetAlignmentOffset(boolean portrait) {
        return portrait ? mDisplayConfig.mAlignmentOffset.y : mDisplayConfig.mAlignmentOffset.x;
    }

    public int GetSystemDisparity() {
        return mDisplayConfig.mSystemDisparity;
    }

    public int[] GetScreenResolution(boolean portrait) {
        return orient(mDisplayConfig.mPanelResolution, portrait);
    }

    public int[] GetNumAvailableViews(boolean portrait) {
        return orient(mDisplayConfig.mNumViews, portrait);
    }

    public int[] GetViewResolution(boolean portrait) {
        int[] screen = GetScreenResolution(portrait);
        int[] views = GetNumAvailableViews(portrait);
        // Integer division truncates: a (1600, 2560) panel with (4, 4) views gives {400, 640} in
        // portrait and {640, 400} in landscape; a view count of zero throws ArithmeticException.
        return new int[] {screen[0] / views[0], screen[1] / views[1]};
    }

    private static int[] orient(DisplayConfig.XyPair<Integer> pair, boolean portrait) {
        return portrait ? new int[] {pair.x, pair.y} : new int[] {pair.y, pair.x};
    }
}
