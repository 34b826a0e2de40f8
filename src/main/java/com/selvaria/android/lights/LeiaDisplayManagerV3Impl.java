/*
 * Implements LeiaDisplayManager through direct, typed calls on LeiaLightsManager, translating
 * between the two classes' BacklightMode and Orientation enums. getDisplayConfig collects the view
 * config, disparity, per-orientation offsets and sharpening coefficients from the manager and
 * packs them into a DisplayConfig with the same layout as the reflective implementation. Setters
 * send horizontal values to LANDSCAPE and vertical values to PORTRAIT. Only setBacklightTransition
 * is left as a logged no-op, and any unmapped backlight mode throws.
 */
package com.selvaria.android.lights;

import android.util.Log;

import java.util.Arrays;

public class LeiaDisplayManagerV3Impl implements LeiaDisplayManager {
    private static final String TAG = "DisplayManagerV3Impl";

    private LeiaLightsManager mLeiaLightsManager;

    LeiaDisplayManagerV3Impl(LeiaLightsManager leiaLightsManager) {
        mLeiaLightsManager = leiaLightsManager;
    }

    @Override
    public String getPlatformVersion() {
        // The version is read from the manager's static getVersion instead of a constant.
        return LeiaLightsManager.getVersion();
    }

    @Override
    public BacklightMode getBacklightMode() {
        LeiaLightsManager.BacklightMode mode = mLeiaLightsManager.getBacklightMode();
        switch (mode) {
            case MODE_3D:
                return BacklightMode.MODE_3D;
            case MODE_2D:
                return BacklightMode.MODE_2D;
            default:
                throw new RuntimeException("Unexpected backlight mode " + mode.name());
        }
    }

    /**
     * Copies the manager's view config field by field into this class's own ViewConfig.
     */
    private ViewConfig getViewConfig() {
        LeiaLightsManager.ViewConfig config = mLeiaLightsManager.getViewConfig();
        return new ViewConfig(config.resolution.x, config.resolution.y, config.numberOfViews.x, config.numberOfViews.y);
    }

    enum Orientation {
        LANDSCAPE,
        PORTRAIT
    }

    /**
     * Maps the local Orientation to the manager's; the default branch throws RuntimeException with
     * no message.
     */
    private int getOffset(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return mLeiaLightsManager.getOffset(LeiaLightsManager.Orientation.PORTRAIT);
            case LANDSCAPE:
                return mLeiaLightsManager.getOffset(LeiaLightsManager.Orientation.LANDSCAPE);
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Returns the manager's array as is; getDisplayConfig reads indices 0 and 1, so the array
     * needs at least two elements.
     */
    private float[] getACT(Orientation orientation) {
        switch (orientation) {
            case PORTRAIT:
                return mLeiaLightsManager.getACT(LeiaLightsManager.Orientation.PORTRAIT);
            case LANDSCAPE:
                return mLeiaLightsManager.getACT(LeiaLightsManager.Orientation.LANDSCAPE);
            default:
                throw new RuntimeException();
        }
    }

    private int getSystemDisparity() {
        return mLeiaLightsManager.getSystemDisparity();
    }

    /**
     * Packs values the same way as the reflective implementation, horizontal or landscape first
     * and resolution and views stored y before x. For example, a manager config of x 2560, y 1440
     * yields panel resolution (1440, 2560). The dot pitch is a fixed pair.
     */
    @Override
    public DisplayConfig getDisplayConfig() {

        DisplayConfig displayConfig = new DisplayConfig();

        ViewConfig viewConfig = getViewConfig();
        int systemDisparity = getSystemDisparity();
        int vOff = getOffset(Orientation.PORTRAIT);
        int hOff = getOffset(Orientation.LANDSCAPE);
        float[] vActCoeff = getACT(Orientation.PORTRAIT);
        float[] hActCoeff = getACT(Orientation.LANDSCAPE);

        displayConfig.mPanelResolution = new DisplayConfig.XyPair<>(viewConfig.resolution.y, viewConfig.resolution.x);
        displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float)hOff, (float)vOff);
        displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(hActCoeff[0], hActCoeff[1]), Arrays.asList(vActCoeff[0], vActCoeff[1]));
        displayConfig.mSystemDisparity = systemDisparity;
        displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);
        displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554f,0.04921875f);

        return displayConfig;
    }

    @Override
    public void restoreDefaults() {
        // Delegates to the manager's factoryReset.
        mLeiaLightsManager.factoryReset();
    }

    @Override
    public void setBrightnessLevel(int level) {
        mLeiaLightsManager.setBrightnessLevel(level);
    }

    @Override
    public void setAlignmentOffset(float h, float v) {
        // The floats are narrowed by an (int) cast, which truncates toward zero: 3.7 becomes 3 and
        // -2.9 becomes -2. Portrait is written before landscape, so if the first call throws, the
        // landscape offset keeps its old value.
        mLeiaLightsManager.setOffset(LeiaLightsManager.Orientation.PORTRAIT, (int)v);
        mLeiaLightsManager.setOffset(LeiaLightsManager.Orientation.LANDSCAPE, (int)h);
    }

    @Override
    public void setViewSharpeningCoefficients(float hi, float hj, float vi, float vj) {
        // Vertical coefficients go to PORTRAIT and horizontal ones to LANDSCAPE, the same pairing
        // getDisplayConfig uses when reading them back.
        mLeiaLightsManager.setACT(LeiaLightsManager.Orientation.PORTRAIT, vi, vj);
        mLeiaLightsManager.setACT(LeiaLightsManager.Orientation.LANDSCAPE, hi, hj);
    }

    @Override
    public void setBacklightTransition(float s_min, float s_max) {
        Log.w(TAG, "setBacklightTransition() unimplemented on this platform.");
    }

    /**
     * The requested mode's ratios are read from the manager whether or not that mode is active,
     * with no fixed fallback pairs.
     */
    @Override
    public float[] getBacklightRatios(LeiaDisplayManager.BacklightMode mode) {
        LeiaLightsManager.BacklightMode newMode;
        switch (mode) {
            case MODE_3D:
                newMode = LeiaLightsManager.BacklightMode.MODE_3D;
                break;
            case MODE_2D:
                newMode = LeiaLightsManager.BacklightMode.MODE_2D;
                break;
            default:
                throw new RuntimeException();
        }
        return mLeiaLightsManager.getBacklightRatios(newMode);
    }

    @Override
    public void setBacklightRatios(LeiaDisplayManager.BacklightMode mode, float ratio2d, float ratio3d) {

        // The same mapping is used by getBacklightRatios and setBacklightMode, and each throws on
        // any mode other than the two handled.
        LeiaLightsManager.BacklightMode newMode;
        switch (mode) {
            case MODE_3D:
                newMode = LeiaLightsManager.BacklightMode.MODE_3D;
                break;
            case MODE_2D:
                newMode = LeiaLightsManager.BacklightMode.MODE_2D;
                break;
            default:
                throw new RuntimeException();
        }
        mLeiaLightsManager.setBacklightRatios(newMode, ratio2d, ratio3d);
    }

    @Override
    public void setBacklightMode(LeiaDisplayManager.BacklightMode mode) {
        LeiaLightsManager.BacklightMode newMode;
        switch (mode) {
            case MODE_3D:
                newMode = LeiaLightsManager.BacklightMode.MODE_3D;
                break;
            case MODE_2D:
                newMode = LeiaLightsManager.BacklightMode.MODE_2D;
                break;
            default:
                throw new RuntimeException();
        }
        mLeiaLightsManager.setBacklightMode(newMode);
    }

    /**
     * Holds a resolution and a view count as x/y int pairs copied from the manager's config;
     * toString is used for log output.
     */
    static class ViewConfig {

        Resolution resolution;
        NumberOfViews numberOfViews;

        ViewConfig(int x, int y, int numberOfViewsX, int numberOfViewsY) {
            this.resolution = new Resolution(x, y);
            this.numberOfViews = new NumberOfViews(numberOfViewsX, numberOfViewsY);
        }

        @Override
        public String toString() {
            return "ViewConfig{" +
                    "resolution=" + resolution +
                    ", numberOfViews=" + numberOfViews +
                    '}';
        }

        static class Resolution {
            int x;
            int y;

            Resolution(int x, int y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString() {
                return "Resolution{" +
                        "x=" + x +
                        ", y=" + y +
                        '}';
            }
        }

        static class NumberOfViews {
            int x;
            int y;

            NumberOfViews(int x, int y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString() {
                return "NumberOfViews{" +
                        "x=" + x +
                        ", y=" + y +
                        '}';
            }
        }
    }
}
