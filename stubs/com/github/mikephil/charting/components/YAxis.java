// Stand-in for the MPAndroidChart 2.0 YAxis (the chart library is not served): the value axis, its
// range rule and its limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    private boolean mStartAtZero = true;
    private List<LimitLine> mLimitLines = new ArrayList<LimitLine>();

    /** When true (the default) the range always includes 0. */
    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void addLimitLine(LimitLine l) {
        mLimitLines.add(l);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
