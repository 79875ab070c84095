// Stand-in for the MPAndroidChart 2.0 Highlight (the chart library is not served): which value is
// selected, by x index and data set index.
package com.github.mikephil.charting.utils;

public class Highlight {
    private int mXIndex;
    private int mDataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /** Same x index and data set index. */
    public boolean equalTo(Highlight h) {
        return h != null && h.mXIndex == mXIndex && h.mDataSetIndex == mDataSetIndex;
    }
}
