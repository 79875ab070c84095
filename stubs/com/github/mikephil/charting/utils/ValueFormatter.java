// Stand-in for the MPAndroidChart 2.0 ValueFormatter (the chart library is not served): turns a
// drawn value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
