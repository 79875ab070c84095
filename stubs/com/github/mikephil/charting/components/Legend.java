// Stand-in for the MPAndroidChart 2.0 Legend (the chart library is not served): a colour box and
// label per data set, below the chart or to its right.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        RIGHT_OF_CHART, BELOW_CHART_LEFT
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }
}
