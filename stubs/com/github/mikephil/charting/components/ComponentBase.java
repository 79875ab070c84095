// Stand-in for the MPAndroidChart 2.0 ComponentBase (the chart library is not served): what legend,
// axes and limit lines share (shown or not, text colour and size).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    private float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** In dp. */
    public void setTextSize(float size) {
        // The size is not clamped here. The library keeps it between 6 and 24 dp.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
