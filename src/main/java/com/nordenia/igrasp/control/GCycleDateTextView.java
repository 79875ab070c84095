/*
 * A custom View that draws a round date badge: an outer ring in the primary color, a gap ring in
 * the theme background color, a filled inner disk, and the two-digit day centered with the weekday
 * name below it. setDate builds the two strings and requests a redraw. onSizeChanged computes the
 * radii, the text box and both font sizes, and onDraw only reads them. Font sizes are recomputed
 * only on a size change, so a later setDate keeps the sizes fitted to the earlier text.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nordenia.igrasp.common.GConst;

import java.util.Calendar;
import java.util.Date;

public class GCycleDateTextView extends View {
	
	/**
	 * Stroke width of the outer ring.
	 */
	private static final float ARCWIDTH = 2f;
	
	/**
	 * Stroke width of the gap ring; it is wider than the 4-pixel step between radii, so it paints
	 * over the inner edge of the outer ring and the outer edge of the disk.
	 */
	private static final float SPACEWIDTH = 8f;
	
    private Date mDate;

    private int mBackgroundColor;
    
    private RectF mBounds = new RectF();
    
    private int mPrimaryColor;
    
    private String mDay;
    
    private String mWeek;
    
    private RectF mTextBounds = new RectF();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint mTextPaint;

    private int mdayTextsize;
    
    private int mweekTextsize;
    
    private Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float radius;
    
    private float spaceRadius;
    
    private float innerRadius;
    
    public GCycleDateTextView(Context context) {
        this(context, null);
    }

    public GCycleDateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GCycleDateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPrimaryColor = GConst.Grasp_Primary_Color;

        mInnerPaint.setColor(mPrimaryColor);
        mPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // Reads the theme's colorBackground so the gap ring matches the background; white is used
        // if the attribute cannot be read.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
            android.R.attr.colorBackground,
        });

        try {
            mBackgroundColor = a.getColor(0, Color.WHITE);
        } catch (Exception e) {
            mBackgroundColor = Color.WHITE;
        } finally {
            a.recycle();
        }
        
        // Sets today's date so mDay and mWeek are not null before the first size pass or draw.
        setDate(new Date());

    }

    public Date getmDate() {
		return mDate;
	}

	public void setDate(Date mDate) {
		// A null date is ignored and the previous date stays shown.
		if (mDate != null) {
			this.mDate = mDate;
			Calendar c = Calendar.getInstance();
			c.setTime(mDate);
			mDay = String.valueOf(c.get(Calendar.DATE));
			// Pads one-digit days, e.g. 5 becomes "05", so the day always has two characters.
			if(mDay.length()==1){
				mDay="0"+mDay;
			}
			int week = c.get(Calendar.DAY_OF_WEEK);
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); each value maps to its
			// Chinese weekday label.
			switch (week) {
			case 1:
				mWeek="周日";
				break;
			case 2:
				mWeek="周一";
				break;
			case 3:
				mWeek="周二";
				break;
			case 4:
				mWeek="周三";
				break;
			case 5:
				mWeek="周四";
				break;
			case 6:
				mWeek="周五";
				break;
			case 7:
				mWeek="周六";
				break;
			}
			invalidate();
		}
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    	// Fits a centered square. For w=200 and h=120: minSize is 120, radius is 59, spaceRadius
    	// is 55, innerRadius is 51, and mBounds is (40,0,160,120). The division is integer, so an
    	// odd size such as 121 also gives radius 59.
    	int minSize = Math.min(w, h);
		
    	radius= (minSize / 2) - 1f;
    	
    	spaceRadius = radius-4f;

        innerRadius = spaceRadius-4f;
        
        mBounds.set((w - minSize) / 2, (h - minSize) / 2, (w + minSize) / 2, (h + minSize) / 2);
        mTextBounds.set( mBounds);
        // Insetting by a third on each side leaves the middle third; a 120-wide box becomes 40
        // wide, from x=80 to x=120.
        mTextBounds.inset((mBounds.width() / 3), (mBounds.height() / 3));

        mdayTextsize = refitText(mDay, (int) mTextBounds.width());
        mweekTextsize =refitText(mWeek, (int) mTextBounds.width());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        //绘制外层圈
        mPaint.setStrokeWidth(ARCWIDTH);
        mPaint.setColor(mPrimaryColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroked circle is centered on its radius, so half of ARCWIDTH lies outside radius. The
        // 1-pixel margin subtracted above keeps it inside the view.
        canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), radius, mPaint);
        
        //绘制空隙
        mPaint.setStrokeWidth(SPACEWIDTH);
        mPaint.setColor(mBackgroundColor);
        canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), spaceRadius, mPaint);
        
        //绘制内层圈
        canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), innerRadius, mInnerPaint);
        
        mTextPaint.setTextSize(mdayTextsize);
        // drawText uses y as the baseline: the day sits on the box center and the weekday sits on
        // the box bottom.
        canvas.drawText(mDay, mTextBounds.centerX(), mTextBounds.centerY(), mTextPaint);
        
        mTextPaint.setTextSize(mweekTextsize);
        canvas.drawText(mWeek, mTextBounds.centerX(), mTextBounds.bottom, mTextPaint);
        
    }

    /**
     * Binary-searches a font size between 8 and textWidth until the range is within 0.5. It
     * returns the floor of the largest tried size whose measured width stays under the target.
     * Zero width or empty text gives 12. A width of 8 or less skips the loop and returns 8.
     */
    private int refitText(String text, int textWidth) {
        if (textWidth <= 0 || text.isEmpty()) {
            return 12;
        }
        int targetWidth = textWidth;

        float hi = textWidth;
        float lo = 8f;
        final float threshold = 0.5f; // How close we have to be

        while ((hi - lo) > threshold) {
            float size = (hi + lo) / 2f;
            // This leaves mTextPaint at the last tried size; onDraw sets the size again before
            // each drawText.
            mTextPaint.setTextSize(size);
            if (mTextPaint.measureText(text) >= targetWidth)
                hi = size; // too big
            else
                lo = size; // too small
        }
        return (int) lo;
    }

}
