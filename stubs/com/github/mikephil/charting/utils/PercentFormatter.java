// Stand-in for the MPAndroidChart 2.0 PercentFormatter (the chart library is not served): shows a
// value with one decimal and a percent sign, e.g. 25 as "25.0 %".
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {
    private DecimalFormat mFormat;

    public PercentFormatter() {
        mFormat = new DecimalFormat("###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
