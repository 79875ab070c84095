// Stand-in for the MPAndroidChart 2.0 LineData (the chart library is not served): the x labels and
// line series.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
