// Stand-in for the MPAndroidChart 2.0 Chart (the chart library is not served): the base of the pie,
// bar and line charts. It keeps the data it is given, draws it plainly (or the no-data text), and on
// a tap selects the value under the finger and tells the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected String mDescription = "Description";
    protected String mNoDataText = "No chart data available.";
    protected String mNoDataTextDescription;
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightEnabled = true;
    protected Legend mLegend = new Legend();
    protected OnChartValueSelectedListener mSelectionListener;
    /** The selected values, or null. */
    protected Highlight[] mIndicesToHighlight;

    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The room left for the data once padding and legend are taken off; set before drawChart. */
    protected RectF mArea = new RectF();
    private DecimalFormat mDefaultFormat = new DecimalFormat("###,###,##0.0");
    private float mDownX, mDownY;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the data (and drops any selection) and redraws. */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** True without data or when no data set has an entry. */
    public boolean isEmpty() {
        return mData == null || mData.getYValCount() == 0;
    }

    /** Text at the bottom right; empty for none. */
    public void setDescription(String desc) {
        mDescription = desc;
        invalidate();
    }

    public String getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    /** Second line under the no-data text. */
    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Whether a tap may select a value. */
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /** Selects these values (null for none) without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    /** No animation here: the chart is just redrawn. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The label of a value: through the data's formatter, else with one decimal. */
    protected String formatValue(float value) {
        ValueFormatter f = mData.getValueFormatter();
        return f != null ? f.getFormattedValue(value) : mDefaultFormat.format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            drawNoData(canvas);
            return;
        }
        mArea.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        drawLegend(canvas);
        drawChart(canvas);
        drawDescription(canvas);
    }

    /**
     * One colour box and label per data set that has a label, in a column at the right or a row at
     * the bottom; the room it takes is cut from mArea.
     */
    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled())
            return;
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float box = mTextPaint.getTextSize();
        float gap = dp(4f);
        float widest = 0;
        int count = 0;
        // Entries always come from data set labels here. The library's pie chart legend instead
        // lists each slice's x label in that slice's colour.
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().length() == 0)
                continue;
            widest = Math.max(widest, mTextPaint.measureText(set.getLabel()));
            count++;
        }
        if (count == 0)
            return;
        boolean right = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        float x = right ? mArea.right - widest - box - gap * 2 : mArea.left + gap;
        float y = right ? mArea.top + gap : mArea.bottom - box - gap;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().length() == 0)
                continue;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(0));
            // The form is always a filled square, while the library can also draw circles or lines
            // as legend forms.
            canvas.drawRect(x, y, x + box, y + box, mPaint);
            canvas.drawText(set.getLabel(), x + box + gap, y + box * 0.85f, mTextPaint);
            if (right)
                y += box + gap;
            else
                x += box + gap * 3 + mTextPaint.measureText(set.getLabel());
        }
        if (right)
            mArea.right -= widest + box + gap * 3;
        else
            mArea.bottom -= box + gap * 2;
    }

    private void drawNoData(Canvas canvas) {
        mTextPaint.setColor(Color.rgb(247, 189, 51));
        mTextPaint.setTextSize(dp(12f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        if (mNoDataText != null)
            canvas.drawText(mNoDataText, x, y, mTextPaint);
        if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0)
            canvas.drawText(mNoDataTextDescription, x, y + mTextPaint.getTextSize() * 1.5f, mTextPaint);
    }

    private void drawDescription(Canvas canvas) {
        if (mDescription == null || mDescription.length() == 0)
            return;
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(9f));
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(4f),
                getHeight() - getPaddingBottom() - dp(4f), mTextPaint);
    }

    /** Draws the data inside mArea; only called when there is some. */
    protected abstract void drawChart(Canvas canvas);

    /** The value drawn under this point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The entry a highlight points at, or null. */
    protected Entry getEntryForHighlight(Highlight h) {
        if (mData == null || h.getDataSetIndex() >= mData.getDataSetCount())
            return null;
        return mData.getDataSetByIndex(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
    }

    /**
     * Only taps are handled. The library's bar and line charts also drag and pinch-zoom, and its
     * pie chart turns when dragged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled)
            return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                    performClick();
                    if (mHighlightEnabled && !isEmpty())
                        onTap(getHighlightByTouchPoint(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** A tap on a value selects it; a tap on the selected value or on no value selects nothing. */
    private void onTap(Highlight h) {
        Entry e = h != null ? getEntryForHighlight(h) : null;
        boolean same = h != null && mIndicesToHighlight != null && mIndicesToHighlight.length == 1
                && h.equalTo(mIndicesToHighlight[0]);
        if (e == null || same) {
            mIndicesToHighlight = null;
            invalidate();
            if (mSelectionListener != null)
                mSelectionListener.onNothingSelected();
            return;
        }
        mIndicesToHighlight = new Highlight[] { h };
        invalidate();
        if (mSelectionListener != null)
            mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
    }
}
