/*
 * Adapts an older LeiaLightsManager to the LeiaDisplayManager interface, mostly by looking up its
 * methods by name through reflection and turning their raw int, float and int-array results into
 * the interface's enums and a DisplayConfig. Each reflective call rebuilds the name-to-Method map,
 * checks the parameter shape, invokes on the wrapped manager and rethrows reflection failures as
 * RuntimeException. getDisplayConfig combines fixed view and sharpening values with reflected
 * calibration offsets and disparity. Backlight modes are encoded as 2 for 2D and 3 for 3D in both
 * directions, and setters the platform lacks only log a warning.
 */
package com.selvaria.android.lights;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LeiaDisplayManagerV2Impl implements LeiaDisplayManager {
    private static final String TAG = "DisplayManagerV2Impl";

    /**
     * Wrapped manager that every reflective invoke and the typed fallback call target; set once by
     * the package-private constructor.
     */
    private LeiaLightsManager mLeiaLightsManager;

    LeiaDisplayManagerV2Impl(LeiaLightsManager leiaLightsManager) {
        mLeiaLightsManager = leiaLightsManager;
    }

    /**
     * Builds a fresh name-to-Method map from the methods LeiaLightsManager itself declares, so
     * inherited methods are absent and overloads sharing a name leave only whichever one
     * getDeclaredMethods lists last. A name that is not declared maps to null. Every caller
     * rebuilds the map, so nothing is cached between calls.
     */
    private Map<String, Method> getMethods() {
        Map<String, Method> methodMap = new HashMap<>();
        for (Method method : LeiaLightsManager.class.getDeclaredMethods()) {
            methodMap.put(method.getName(), method);
        }
        return methodMap;
    }

    @Override
    public String getPlatformVersion() {
        // Fixed string; getBacklightMode compares against this same value, so the reflective
        // branch there is the one taken.
        return "2.0";
    }

    @Override
    public BacklightMode getBacklightMode() {
        // If on a legacy platform call getBacklightMode via reflection. Otherwise, default to regular usage.
        if (getPlatformVersion().equals("2.0")) {
            Log.d(TAG, "Invoking getBacklightMode() on legacy platform.");
            Method getBacklightMode = getMethods().get("getBacklightMode");
            // The reflected method must take no arguments; its result is unboxed and mapped 3 to
            // MODE_3D and 2 to MODE_2D, while any other value, such as 1, throws with the value in
            // the message.
            if (getBacklightMode.getGenericParameterTypes().length != 0) {
                throw new RuntimeException("Unexpected method parameters.");
            }
            try {
                int backlightMode = (Integer) getBacklightMode.invoke(mLeiaLightsManager);
                switch (backlightMode) {
                    case 3:
                        return LeiaDisplayManager.BacklightMode.MODE_3D;
                    case 2:
                        return LeiaDisplayManager.BacklightMode.MODE_2D;
                    default:
                        throw new RuntimeException("Unexpected backlight mode " + backlightMode);
                }
            } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
                throw new RuntimeException(e);
            }
        }
        else {
            // Typed call mapped enum to enum; any constant other than the two handled throws.
            LeiaLightsManager.BacklightMode mode = mLeiaLightsManager.getBacklightMode();
            switch (mode) {
                case MODE_3D:
                    return LeiaDisplayManager.BacklightMode.MODE_3D;
                case MODE_2D:
                    return LeiaDisplayManager.BacklightMode.MODE_2D;
                default:
                    throw new RuntimeException("Unexpected backlight mode " + mode.name());
            }
        }
    }

    /**
     * Returns fixed values rather than querying the manager: x 2560, y 1440 and a 4 by 4 view
     * count, which getDisplayConfig later stores with y first.
     */
    private ViewConfig getViewConfig() {
        Log.d(TAG, "Invoking getViewConfig() on legacy platform.");
        return new ViewConfig(2560, 1440, 4, 4);
    }

    enum Orientation {
        LANDSCAPE,
        PORTRAIT
    }

    /**
     * Reads the calibration array reflectively and requires exactly three ints; index 1 is
     * returned for PORTRAIT and index 2 for LANDSCAPE, and index 0 is never read. For example {a,
     * 12, -5} yields 12 for portrait and -5 for landscape.
     */
    private int getOffset(Orientation orientation) {
        Log.d(TAG, "Invoking getOffset() on legacy platform.");
        Method getXYCalibration = getMethods().get("getXYCalibration");
        if (getXYCalibration.getGenericParameterTypes().length != 0) {
            throw new RuntimeException("Unexpected method parameters.");
        }

        // The empty array is replaced by a successful invoke; if invoke fails the method throws
        // before the length check runs.
        int[] xyCalibration = new int[0];
        try {
            xyCalibration = (int[]) getXYCalibration.invoke(mLeiaLightsManager);
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            throw new RuntimeException(e);
        }

        // Any other length, including an empty array, throws a RuntimeException with no message.
        if (xyCalibration.length != 3) {
            throw new RuntimeException();
        }

        switch (orientation) {
            case PORTRAIT:
                return xyCalibration[1];
            case LANDSCAPE:
                return xyCalibration[2];
            default:
                throw new RuntimeException();
        }
    }

    /**
     * The coefficient pairs are constants per orientation rather than values read from the
     * manager, and each call returns a new array.
     */
    private float[] getACT(Orientation orientation) {
        Log.d(TAG, "Invoking getACT() on legacy platform.");
        switch (orientation) {
            case PORTRAIT:
                return new float[] {0.09f, 0.035f};
            case LANDSCAPE:
                return new float[] {0.002f, 0.003f};
            default:
                throw new RuntimeException();
        }
    }

    // Falls back to 8 when the platform does not expose getSystemScaling.
    private int getSystemDisparity() {
        Log.d(TAG, "Invoking getSystemDisparity() on legacy platform.");
        // The lookup uses the name getSystemScaling, and its Integer result is what this method
        // returns as the disparity.
        Method getSystemDisparity = getMethods().get("getSystemScaling");
        if (getSystemDisparity == null) {
            return 8;
        }
        // When the method exists it must take no arguments; a non-Integer result is wrapped as a
        // RuntimeException.
        if (getSystemDisparity.getGenericParameterTypes().length != 0) {
            throw new RuntimeException("Unexpected method parameters.");
        }
        try {
            return (Integer) getSystemDisparity.invoke(mLeiaLightsManager);
        } catch (IllegalAccessException | InvocationTargetException | ClassCastException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls each helper once, which makes two reflective calibration reads. In every XyPair the
     * landscape or horizontal value comes first and portrait or vertical second, and resolution
     * and view counts are stored y before x, so the fixed view config becomes panel resolution
     * (1440, 2560) and views (4, 4). Offsets are widened to float, and sharpening becomes
     * (landscape [0.002, 0.003], portrait [0.09, 0.035]).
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
        displayConfig.mAlignmentOffset = new DisplayConfig.XyPair<>((float) hOff, (float) vOff);
        displayConfig.mViewSharpeningCoefficients = new DisplayConfig.XyPair<>(Arrays.asList(hActCoeff[0], hActCoeff[1]), Arrays.asList(vActCoeff[0], vActCoeff[1]));
        displayConfig.mSystemDisparity = systemDisparity;
        displayConfig.mNumViews = new DisplayConfig.XyPair<>(viewConfig.numberOfViews.y, viewConfig.numberOfViews.x);
        displayConfig.mDotPitchInMm = new DisplayConfig.XyPair<>(0.049305554f,0.04921875f);

        return displayConfig;
    }

    /**
     * The comparison calls getBacklightMode, itself a reflective read, so one call can make up to
     * three reflective invocations; the result is always ordered {2D ratio, 3D ratio}.
     */
    @Override
    public float[] getBacklightRatios(LeiaDisplayManager.BacklightMode mode) {
        // Queries the ratios via reflection on the legacy platform.
        Log.d(TAG, "Invoking getBacklightRatios() on legacy platform.");
        if (mode != getBacklightMode()) {
            // Fixed fallback values when the requested mode is not the active one.
            switch (mode) {
                // For example, asking for MODE_3D while 2D is active returns {0.0, 1.0} without
                // touching the manager.
                case MODE_3D:
                    return new float[] {0.0f, 1.0f};
                case MODE_2D:
                    return new float[] {1.0f, 0.1f};
                default:
                    throw new RuntimeException();
            }
        }

        Method getBacklightRatio2d = getMethods().get("getRatio2d");
        if (getBacklightRatio2d.getGenericParameterTypes().length != 0) {
            throw new RuntimeException("Unexpected method parameters.");
        }
        float ratio2d = 0;
        try {
            ratio2d = (Float) getBacklightRatio2d.invoke(mLeiaLightsManager);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        Method getBacklightRatio3d = getMethods().get("getRatio3d");
        if (getBacklightRatio3d.getGenericParameterTypes().length != 0) {
            throw new RuntimeException("Unexpected method parameters.");
        }
        float ratio3d = 0;
        try {
            ratio3d = (Float) getBacklightRatio3d.invoke(mLeiaLightsManager);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return new float[] {ratio2d, ratio3d};
    }

    /**
     * Encodes the mode as 2 or 3 and invokes setBacklightSettings with boxed (int, float, float)
     * arguments. No parameter-shape check runs first, so an argument mismatch raises
     * IllegalArgumentException from invoke, which is not caught and propagates unchanged.
     */
    @Override
    public void setBacklightRatios(LeiaDisplayManager.BacklightMode mode, float ratio2d, float ratio3d) {
        // Sets the ratios via reflection on the legacy platform.
        Log.d(TAG, "Invoking setBacklightRatios() on legacy platform.");
        Method setBacklightSettings = getMethods().get("setBacklightSettings");
        int backlightMode = 0;
        switch (mode) {
            case MODE_2D:
                backlightMode = 2;
                break;
            case MODE_3D:
                backlightMode = 3;
                break;
            default:
                throw new RuntimeException();
        }
        try {
            setBacklightSettings.invoke(mLeiaLightsManager, backlightMode, ratio2d, ratio3d);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires exactly one int parameter before encoding. A mode other than MODE_2D or MODE_3D
     * returns without calling the manager, whereas setBacklightRatios throws in that case.
     */
    @Override
    public void setBacklightMode(LeiaDisplayManager.BacklightMode mode) {
        // Calls setBacklightMode via reflection on the legacy platform.
        Log.d(TAG, "Invoking setBacklightMode() on legacy platform.");
        Method setBacklightMode = getMethods().get("setBacklightMode");
        if (setBacklightMode.getGenericParameterTypes().length != 1 || setBacklightMode.getGenericParameterTypes()[0] != int.class) {
            throw new RuntimeException("Unexpected method parameters.");
        }
        int backlightMode = 0;
        switch (mode) {
            case MODE_2D:
                backlightMode = 2;
                break;
            case MODE_3D:
                backlightMode = 3;
                break;
            default:
                return;
        }
        try {
            setBacklightMode.invoke(mLeiaLightsManager, backlightMode);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This method and the next three setters only log a warning and change no state.
     */
    @Override
    public void restoreDefaults() {
        Log.w(TAG, "restoreDefaults() unimplemented on this platform.");
    }

    @Override
    public void setAlignmentOffset(float h, float v) {
        Log.w(TAG, "setOffset() unimplemented on this platform.");
    }

    @Override
    public void setViewSharpeningCoefficients(float hi, float hj, float vi, float vj) {
        Log.w(TAG, "setACT() unimplemented on this platform.");
    }

    @Override
    public void setBacklightTransition(float s_min, float s_max) {
        Log.w(TAG, "setBacklightTransition() unimplemented on this platform.");
    }

    /**
     * Checks for a single int parameter, then passes level through unchanged; no range is enforced
     * here.
     */
    @Override
    public void setBrightnessLevel(int level) {
        Log.d(TAG, "Invoking setBrightnessLevel() on legacy platform.");
        Method setBrightnessLevel = getMethods().get("setBrightnessLevel");
        if (setBrightnessLevel.getGenericParameterTypes().length != 1 || setBrightnessLevel.getGenericParameterTypes()[0] != int.class) {
            throw new RuntimeException("Unexpected method parameters.");
        }
        try {
            setBrightnessLevel.invoke(mLeiaLightsManager, level);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Pairs a resolution with a view count, each as an x/y int pair; toString exists only to
     * produce readable log output.
     */
    static class ViewConfig {

        Resolution resolution;
        NumberOfViews numberOfViews;

        /**
         * ix and iy become numberOfViews.x and numberOfViews.y.
         */
        ViewConfig(int x, int y, int ix, int iy) {
            this.resolution = new Resolution(x, y);
            this.numberOfViews = new NumberOfViews(ix, iy);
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
