// Stand-in for the MPAndroidChart 2.0 BarEntry (the chart library is not served): one bar value.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
