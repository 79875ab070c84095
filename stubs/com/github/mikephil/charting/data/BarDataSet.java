// Stand-in for the MPAndroidChart 2.0 BarDataSet (the chart library is not served): one series of bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private float mBarSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Share of each x slot left empty between bar groups, 0..100. */
    public void setBarSpacePercent(float percent) {
        mBarSpacePercent = percent;
    }

    public float getBarSpacePercent() {
        return mBarSpacePercent;
    }

    /** Bars are drawn without a shadow here, so its colour is not kept. */
    public void setBarShadowColor(int color) {
    }
}
