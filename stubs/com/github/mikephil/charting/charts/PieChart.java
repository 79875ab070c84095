// Stand-in for the MPAndroidChart 2.0 PieChart (the chart library is not served): one wedge per value
// of the single PieDataSet, with an optional hole and centre text; a tap on a wedge selects it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private float mHoleRadiusPercent = 50f;
    private int mHoleColor = Color.WHITE;
    private boolean mDrawHole = true;
    private boolean mDrawCenterText = true;
    private String mCenterText;
    private int mCenterTextColor = Color.BLACK;
    private float mCenterTextSize = 12f;
    /** Where the first wedge starts, in degrees clockwise from 3 o'clock. */
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mUsePercentValues = false;

    private RectF mOval = new RectF();
    private float mCenterX, mCenterY, mRadius;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hole radius as percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
        invalidate();
    }

    /** Lines split at "\n". */
    public void setCenterText(String text) {
        mCenterText = text;
        invalidate();
    }

    public String getCenterText() {
        return mCenterText;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
        invalidate();
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    /** Kept only: the pie is never turned by touch here. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Value labels show each slice's percent of the whole instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
        invalidate();
    }

    private float absSum(List<Entry> entries) {
        float sum = 0;
        for (Entry e : entries)
            sum += Math.abs(e.getVal());
        return sum;
    }

    private boolean isHighlighted(Entry e) {
        if (mIndicesToHighlight == null)
            return false;
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && h.getXIndex() == e.getXIndex() && h.getDataSetIndex() == 0)
                return true;
        }
        return false;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float shift = dp(6f);
        mCenterX = mArea.centerX();
        mCenterY = mArea.centerY();
        mRadius = Math.max(0f, Math.min(mArea.width(), mArea.height()) / 2f - shift);
        float holeRadius = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;
        float sum = absSum(entries);

        mPaint.setStyle(Paint.Style.FILL);
        if (sum > 0) {
            float angle = mRotationAngle;
            float space = set.getSliceSpace();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float sweep = Math.abs(e.getVal()) / sum * 360f;
                float r = isHighlighted(e) ? mRadius + shift : mRadius;
                mOval.set(mCenterX - r, mCenterY - r, mCenterX + r, mCenterY + r);
                mPaint.setColor(set.getColor(i));
                float drawn = entries.size() > 1 ? Math.max(0f, sweep - space) : sweep;
                canvas.drawArc(mOval, angle + (sweep - drawn) / 2f, drawn, true, mPaint);
                angle += sweep;
            }
        }

        // Only a plain hole is drawn. By default the library also draws a translucent ring around
        // the hole, which this stub lacks.
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(mCenterX, mCenterY, holeRadius, mPaint);
        }

        if (sum > 0 && set.isDrawValuesEnabled()) {
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float labelRadius = mDrawHole ? (mRadius + holeRadius) / 2f : mRadius * 0.7f;
            float angle = mRotationAngle;
            for (Entry e : entries) {
                float sweep = Math.abs(e.getVal()) / sum * 360f;
                double mid = Math.toRadians(angle + sweep / 2f);
                float value = mUsePercentValues ? e.getVal() / sum * 100f : e.getVal();
                canvas.drawText(formatValue(value),
                        mCenterX + (float) Math.cos(mid) * labelRadius,
                        mCenterY + (float) Math.sin(mid) * labelRadius + mTextPaint.getTextSize() / 3f,
                        mTextPaint);
                angle += sweep;
            }
        }

        if (mDrawCenterText && mCenterText != null) {
            mTextPaint.setColor(mCenterTextColor);
            mTextPaint.setTextSize(dp(mCenterTextSize));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            String[] lines = mCenterText.split("\n");
            float lineHeight = mTextPaint.getTextSize() * 1.2f;
            float y = mCenterY - lineHeight * (lines.length - 1) / 2f + mTextPaint.getTextSize() / 3f;
            for (String line : lines) {
                canvas.drawText(line, mCenterX, y, mTextPaint);
                y += lineHeight;
            }
        }
    }

    /** The wedge under the point; none in the hole or outside the pie. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        float sum = absSum(entries);
        double dist = Math.hypot(x - mCenterX, y - mCenterY);
        float holeRadius = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;
        if (sum <= 0 || dist > mRadius + dp(6f) || dist < holeRadius)
            return null;
        double angle = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
        double fromStart = ((angle - mRotationAngle) % 360 + 720) % 360;
        float start = 0;
        for (Entry e : entries) {
            float sweep = Math.abs(e.getVal()) / sum * 360f;
            if (fromStart >= start && fromStart < start + sweep)
                return new Highlight(e.getXIndex(), 0);
            start += sweep;
        }
        return null;
    }
}
