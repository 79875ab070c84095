// Stand-in for the MPAndroidChart 2.0 BarData (the chart library is not served): the x labels and
// bar series; at one x index the series stand side by side in list order.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
