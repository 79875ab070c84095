// Stand-in for the MPAndroidChart 2.0 LimitLine (the chart library is not served): a labelled
// horizontal line at one value.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition {
        POS_LEFT, POS_RIGHT
    }

    private float mLimit;
    private String mLabel;
    private float mLineWidth = 2f;
    private int mLineColor = Color.rgb(237, 91, 91);
    private float[] mDash;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.POS_RIGHT;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public int getLineColor() {
        return mLineColor;
    }

    /** Dash and gap lengths in dp; phase is where the pattern starts. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new float[] { lineLength, spaceLength, phase };
    }

    /** {line, space, phase} in dp, or null for a solid line. */
    public float[] getDash() {
        return mDash;
    }

    public void setLabelPosition(LimitLabelPosition pos) {
        mLabelPosition = pos;
    }

    public LimitLabelPosition getLabelPosition() {
        return mLabelPosition;
    }
}
