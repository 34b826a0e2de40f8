/*
 * Interface for reading a display's DisplayConfig and controlling its 2D/3D backlight;
 * LeiaSDK.getDisplayManager picks the implementation from LeiaLightsManager's version string.
 */
package com.selvaria.android.lights;

public interface LeiaDisplayManager {
    enum BacklightMode {
        MODE_2D,
        MODE_3D
    }

    String getPlatformVersion();

    BacklightMode getBacklightMode();

    void setBacklightMode(BacklightMode mode);

    DisplayConfig getDisplayConfig();

    float[] getBacklightRatios(BacklightMode mode);

    void setBacklightRatios(BacklightMode mode, float ratio2d, float ratio3d);

    void restoreDefaults();

    void setAlignmentOffset(float h, float v);

    void setViewSharpeningCoefficients(float hi, float hj, float vi, float vj);

    void setBacklightTransition(float s_min, float s_max);

    void setBrightnessLevel(int level);
}
