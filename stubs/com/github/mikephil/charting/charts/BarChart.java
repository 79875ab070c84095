// Stand-in for the MPAndroidChart 2.0 BarChart (the chart library is not served): one bar per value;
// the data sets stand side by side in each x slot; a tap on a bar selects it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public class BarChart extends BarLineChartBase<BarData> {
    private RectF mBar = new RectF();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width of all bars of one x slot; the first data set's space percent is left empty. */
    private float getGroupWidth() {
        float space = mData.getDataSetByIndex(0).getBarSpacePercent();
        return getSlotWidth() * (1f - space / 100f);
    }

    private float getBarLeft(int xIndex, int dataSetIndex) {
        float group = getGroupWidth();
        return mContent.left + xIndex * getSlotWidth() + (getSlotWidth() - group) / 2f
                + dataSetIndex * group / mData.getDataSetCount();
    }

    private void setBar(int xIndex, int dataSetIndex, float val) {
        float left = getBarLeft(xIndex, dataSetIndex);
        float base = getYPx(Math.max(mYMin, Math.min(mYMax, 0f)));
        float top = getYPx(val);
        mBar.set(left, Math.min(base, top), left + getGroupWidth() / mData.getDataSetCount(),
                Math.max(base, top));
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            BarDataSet set = mData.getDataSetByIndex(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getYVals().get(i);
                setBar(e.getXIndex(), d, e.getVal());
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(mBar, mPaint);
                if (!set.isDrawValuesEnabled())
                    continue;
                mTextPaint.setColor(set.getValueTextColor());
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                float y = e.getVal() >= 0 ? mBar.top - dp(3f) : mBar.bottom + mTextPaint.getTextSize();
                canvas.drawText(formatValue(e.getVal()), mBar.centerX(), y, mTextPaint);
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight h, Entry e) {
        setBar(h.getXIndex(), h.getDataSetIndex(), e.getVal());
        mPaint.setStyle(Paint.Style.FILL);
        // The data set's highlight color and alpha are ignored in this stub: the shade is always
        // black at alpha 120, which are only the library's defaults.
        mPaint.setColor(Color.argb(120, 0, 0, 0));
        canvas.drawRect(mBar, mPaint);
    }

    @Override
    protected float getValueXPx(Highlight h) {
        return getBarLeft(h.getXIndex(), h.getDataSetIndex())
                + getGroupWidth() / mData.getDataSetCount() / 2f;
    }

    /** The bar whose column is under the point (between bars: none). */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        int xIndex = getXIndexAt(x);
        if (xIndex < 0)
            return null;
        float left = getBarLeft(xIndex, 0);
        int d = (int) Math.floor((x - left) / (getGroupWidth() / mData.getDataSetCount()));
        if (d < 0 || d >= mData.getDataSetCount())
            return null;
        return new Highlight(xIndex, d);
    }
}
