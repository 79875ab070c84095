// Stand-in for the MPAndroidChart 2.0 BarLineChartBase (the chart library is not served): what bar and
// line charts share: the axes with their labels, grid and limit lines, the value range, the marker
// at the selected value. Drag, scale and double-tap zoom are only kept as settings.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

import java.text.DecimalFormat;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private static final int Y_LABEL_COUNT = 5;

    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    protected XAxis mXAxis = new XAxis();
    protected MarkerView mMarkerView;
    protected boolean mDrawGridBackground = true;
    protected int mGridBackgroundColor = Color.rgb(240, 240, 240);
    protected boolean mHighlightIndicatorEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mDoubleTapToZoomEnabled = true;

    /** Where the values are drawn, and the value range it shows; set on every draw. */
    protected RectF mContent = new RectF();
    protected float mYMin, mYMax;
    private DecimalFormat mAxisFormat = new DecimalFormat("###,###,##0.#");

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** Drawn at the selected value. */
    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** Whether the selected value is marked (a shaded bar, a vertical line through a point). */
    public void setHighlightIndicatorEnabled(boolean enabled) {
        mHighlightIndicatorEnabled = enabled;
        invalidate();
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Number of x slots: the x labels, or the highest x index + 1 if that is more. */
    protected int getXCount() {
        int count = mData.getXValCount();
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals())
                count = Math.max(count, e.getXIndex() + 1);
        }
        return Math.max(count, 1);
    }

    protected float getSlotWidth() {
        return mContent.width() / getXCount();
    }

    /** Pixel x of the middle of an x slot. */
    protected float getXPx(int xIndex) {
        return mContent.left + (xIndex + 0.5f) * getSlotWidth();
    }

    /** Pixel y of a value. */
    protected float getYPx(float val) {
        return mContent.bottom - (val - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    /** The x slot under a pixel x, or -1 outside the content. */
    protected int getXIndexAt(float x) {
        if (x < mContent.left || x > mContent.right)
            return -1;
        return Math.min(getXCount() - 1, (int) ((x - mContent.left) / getSlotWidth()));
    }

    /** The range covers all values, 0 unless the left axis does not start at zero, and its limit lines. */
    private void calcMinMax() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (mAxisLeft.isStartAtZeroEnabled()) {
            min = Math.min(min, 0f);
            max = Math.max(max, 0f);
        }
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            min = Math.min(min, l.getLimit());
            max = Math.max(max, l.getLimit());
        }
        if (max - min < 1e-6f) {
            max = max + 1f;
            if (!mAxisLeft.isStartAtZeroEnabled() || min < 0)
                min = min - 1f;
        }
        // A fixed 10% of room is added above the values only; the library takes the axis's
        // space-top and space-bottom percents, 10% each by default, and adds room below too when
        // the axis does not start at zero.
        float spaceTop = (max - min) * 0.1f;
        mYMin = min;
        mYMax = max + spaceTop;
    }

    /**
     * Labels split the range into Y_LABEL_COUNT - 1 equal steps with unrounded values; the library
     * rounds its label interval to a readable number and defaults to 6 labels. Example: with mYMin
     * 0 and mYMax 11, i = 1 gives 2.75.
     */
    private float yLabel(int i) {
        return mYMin + (mYMax - mYMin) * i / (Y_LABEL_COUNT - 1);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calcMinMax();
        float pad = dp(6f);
        mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        float yLabelWidth = 0;
        for (int i = 0; i < Y_LABEL_COUNT; i++)
            yLabelWidth = Math.max(yLabelWidth, mTextPaint.measureText(mAxisFormat.format(yLabel(i))));
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = mXAxis.isEnabled() ? mTextPaint.getTextSize() + pad : 0;
        boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mContent.set(mArea.left + pad + (mAxisLeft.isEnabled() ? yLabelWidth + pad : 0),
                mArea.top + pad + (xTop ? xLabelHeight : 0),
                mArea.right - pad - (mAxisRight.isEnabled() ? yLabelWidth + pad : 0),
                mArea.bottom - pad - (xTop ? 0 : xLabelHeight));
        if (mContent.width() <= 0 || mContent.height() <= 0)
            return;

        mPaint.setPathEffect(null);
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        // The right axis repeats the left axis's range in this stub; the library gives it its own
        // range, taken from the data sets that depend on the right axis.
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas, xTop);
        drawLimitLines(canvas);

        canvas.save();
        canvas.clipRect(mContent.left, mArea.top, mContent.right, mArea.bottom);
        drawData(canvas);
        canvas.restore();

        if (mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                Entry e = h != null ? getEntryForHighlight(h) : null;
                if (e == null)
                    continue;
                if (mHighlightIndicatorEnabled)
                    drawHighlight(canvas, h, e);
                drawMarker(canvas, h, e);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled())
            return;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.5f));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mContent.left - dp(6f) : mContent.right + dp(6f);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float val = yLabel(i);
            float y = getYPx(val);
            mPaint.setColor(axis.getGridColor());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            canvas.drawText(mAxisFormat.format(val), x, y + mTextPaint.getTextSize() / 3f, mTextPaint);
        }
        mPaint.setColor(axis.getAxisLineColor());
        float ax = left ? mContent.left : mContent.right;
        canvas.drawLine(ax, mContent.top, ax, mContent.bottom, mPaint);
    }

    /** Labels that would overlap are skipped: every n-th label is drawn. */
    private void drawXAxis(Canvas canvas, boolean top) {
        if (!mXAxis.isEnabled())
            return;
        List<String> xVals = mData.getXVals();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.5f));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float widest = 0;
        for (String s : xVals)
            widest = Math.max(widest, mTextPaint.measureText(s));
        int step = Math.max(1, (int) Math.ceil((widest + dp(4f)) / getSlotWidth()));
        float y = top ? mContent.top - dp(6f) : mContent.bottom + dp(6f) + mTextPaint.getTextSize();
        for (int i = 0; i < xVals.size(); i += step) {
            float x = getXPx(i);
            mPaint.setColor(mXAxis.getGridColor());
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            canvas.drawText(xVals.get(i), x, y, mTextPaint);
        }
        mPaint.setColor(mXAxis.getAxisLineColor());
        float ay = top ? mContent.top : mContent.bottom;
        canvas.drawLine(mContent.left, ay, mContent.right, ay, mPaint);
    }

    private void drawLimitLines(Canvas canvas) {
        // Limit lines added to the right axis are never drawn here, unlike in the library.
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            float y = getYPx(l.getLimit());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(dp(l.getLineWidth()));
            float[] dash = l.getDash();
            mPaint.setPathEffect(dash == null ? null
                    : new DashPathEffect(new float[] { dp(dash[0]), dp(dash[1]) }, dp(dash[2])));
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setPathEffect(null);
            if (l.getLabel() == null || l.getLabel().length() == 0)
                continue;
            mTextPaint.setColor(l.getTextColor());
            mTextPaint.setTextSize(dp(l.getTextSize()));
            boolean right = l.getLabelPosition() == LimitLine.LimitLabelPosition.POS_RIGHT;
            mTextPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(l.getLabel(), right ? mContent.right - dp(4f) : mContent.left + dp(4f),
                    y - dp(4f), mTextPaint);
        }
    }

    /** The marker, filled by its refreshContent, drawn at the value's point. */
    private void drawMarker(Canvas canvas, Highlight h, Entry e) {
        if (mMarkerView == null)
            return;
        mMarkerView.refreshContent(e, h);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mMarkerView.measure(unspecified, unspecified);
        mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
        mMarkerView.draw(canvas, getValueXPx(h), getYPx(e.getVal()));
    }

    /** Pixel x where a selected value is drawn. */
    protected float getValueXPx(Highlight h) {
        return getXPx(h.getXIndex());
    }

    /** Draws the values inside mContent. */
    protected abstract void drawData(Canvas canvas);

    /** Marks the selected value. */
    protected abstract void drawHighlight(Canvas canvas, Highlight h, Entry e);
}
