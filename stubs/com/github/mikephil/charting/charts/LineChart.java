// Stand-in for the MPAndroidChart 2.0 LineChart (the chart library is not served): one point per value
// joined by a line (optionally smoothed and filled); a tap selects the point of the nearest x slot.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    private Path mPath = new Path();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The line through the entries, in list order. */
    private void buildLine(LineDataSet set) {
        List<Entry> entries = set.getYVals();
        mPath.reset();
        for (int i = 0; i < entries.size(); i++) {
            float x = getXPx(entries.get(i).getXIndex());
            float y = getYPx(entries.get(i).getVal());
            if (i == 0) {
                mPath.moveTo(x, y);
            } else if (set.isDrawCubicEnabled()) {
                float px = getXPx(entries.get(i - 1).getXIndex());
                float py = getYPx(entries.get(i - 1).getVal());
                float mid = (px + x) / 2f;
                // Smoothing here puts both control points at the x midpoint between each pair of
                // points, unlike MPAndroidChart, which derives them from the neighbouring points
                // and the data set's cubic intensity.
                mPath.cubicTo(mid, py, mid, y, x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        float base = getYPx(Math.max(mYMin, Math.min(mYMax, 0f)));
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty())
                continue;
            buildLine(set);
            if (set.isDrawFilledEnabled()) {
                mPath.lineTo(getXPx(entries.get(entries.size() - 1).getXIndex()), base);
                mPath.lineTo(getXPx(entries.get(0).getXIndex()), base);
                mPath.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(mPath, mPaint);
                buildLine(set);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor(0));
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(mPath, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            for (Entry e : entries)
                canvas.drawCircle(getXPx(e.getXIndex()), getYPx(e.getVal()), dp(set.getCircleSize()), mPaint);

            if (!set.isDrawValuesEnabled())
                continue;
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : entries) {
                canvas.drawText(formatValue(e.getVal()), getXPx(e.getXIndex()),
                        getYPx(e.getVal()) - dp(set.getCircleSize()) - dp(3f), mTextPaint);
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight h, Entry e) {
        float x = getXPx(h.getXIndex());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        // The highlight line colour is fixed here, whereas MPAndroidChart takes it from the data
        // set's highlight colour, which only defaults to this value.
        mPaint.setColor(Color.rgb(255, 187, 115));
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
    }

    /** In the x slot under the point, the data set whose value is drawn nearest to it. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        int xIndex = getXIndexAt(x);
        if (xIndex < 0)
            return null;
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int d = 0; d < mData.getDataSetCount(); d++) {
            Entry e = mData.getDataSetByIndex(d).getEntryForXIndex(xIndex);
            if (e == null)
                continue;
            float dist = Math.abs(getYPx(e.getVal()) - y);
            if (dist < bestDist) {
                bestDist = dist;
                best = new Highlight(xIndex, d);
            }
        }
        return best;
    }
}
