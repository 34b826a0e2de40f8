// Stand-in for com.selvaria.android.lights.LeiaLightsManager (the Leia display device's service, platform 3.x):
// keeps what is set (backlight mode, ratios, offsets, ACT) and a Leia panel's view config; factoryReset restores them.
package com.selvaria.android.lights;

import android.content.Context;

public class LeiaLightsManager
{
    public enum BacklightMode { MODE_2D, MODE_3D }

    public enum Orientation { LANDSCAPE, PORTRAIT }

    public static class ViewConfig
    {
        public Pair resolution = new Pair(2560, 1600);
        public Pair numberOfViews = new Pair(4, 1);

        public static class Pair
        {
            public int x;
            public int y;

            Pair(int x, int y)
            {
                this.x = x;
                this.y = y;
            }
        }
    }

    private static LeiaLightsManager s_Instance;
    private BacklightMode m_Mode;
    private float[] m_Ratios2d;
    private float[] m_Ratios3d;
    private int[] m_Offsets;
    private float[][] m_ACT;

    private LeiaLightsManager()
    {
        factoryReset();
    }

    // One per device
    public static synchronized LeiaLightsManager getInstance(Context context)
    {
        if (s_Instance == null)
            s_Instance = new LeiaLightsManager();
        return s_Instance;
    }

    public static String getVersion()
    {
        return "3.1";
    }

    public void factoryReset()
    {
        m_Mode = BacklightMode.MODE_2D;
        m_Ratios2d = new float[] {1.0f, 0.1f};
        m_Ratios3d = new float[] {0.0f, 1.0f};
        m_Offsets = new int[] {12, -7};
        m_ACT = new float[][] {{0.002f, 0.003f}, {0.09f, 0.035f}};
    }

    public BacklightMode getBacklightMode()
    {
        return m_Mode;
    }

    public void setBacklightMode(BacklightMode mode)
    {
        m_Mode = mode;
    }

    public float[] getBacklightRatios(BacklightMode mode)
    {
        return (mode == BacklightMode.MODE_2D ? m_Ratios2d : m_Ratios3d).clone();
    }

    public void setBacklightRatios(BacklightMode mode, float ratio2d, float ratio3d)
    {
        if (mode == BacklightMode.MODE_2D)
            m_Ratios2d = new float[] {ratio2d, ratio3d};
        else
            m_Ratios3d = new float[] {ratio2d, ratio3d};
    }

    public ViewConfig getViewConfig()
    {
        return new ViewConfig();
    }

    public int getOffset(Orientation orientation)
    {
        return m_Offsets[orientation.ordinal()];
    }

    public void setOffset(Orientation orientation, int offset)
    {
        m_Offsets[orientation.ordinal()] = offset;
    }

    public float[] getACT(Orientation orientation)
    {
        return m_ACT[orientation.ordinal()].clone();
    }

    public void setACT(Orientation orientation, float a, float b)
    {
        m_ACT[orientation.ordinal()] = new float[] {a, b};
    }

    public int getSystemDisparity()
    {
        return 8;
    }

    public void setBrightnessLevel(int level)
    {
    }
}
