// Stand-in for the MPAndroidChart 2.0 PieData (the chart library is not served): one PieDataSet and
// the names of its slices.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }

    private static List<PieDataSet> listOf(PieDataSet dataSet) {
        List<PieDataSet> sets = new ArrayList<PieDataSet>();
        sets.add(dataSet);
        return sets;
    }

    public PieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }
}
