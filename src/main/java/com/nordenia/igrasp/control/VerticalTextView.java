/*
 * Draws its text as a vertical column, one character per equal-height row, centred horizontally in
 * white at 18 sp. The size of one sample glyph sets the column width and the vertical centring
 * inside each row. An ObjectAnimator narrows the view to 0.8 width and stretches it to twice its
 * height around the bottom-centre pivot. It does not run on its own: callers move it with seek,
 * and each update redraws. callInterface passes this view to the registered drag-done listener.
 */
package com.nordenia.igrasp.control;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nordenia.igrasp.common.GConst;

public class VerticalTextView extends View {
    /**
     * A single sample glyph whose measured bounds stand in for every character when sizing rows
     * and columns.
     */
    private static final String TESTSTRING = "去";
    private static final int TEXTSIZE = 18;
    private float density;
    private Paint mTextPaint;
    /**
     * Characters drawn one per row, which onDraw indexes directly; onSizeChanged also reads it, so
     * text must be set before the first layout.
     */
    private char[] mText;
    private String text;
    private Rect testBounds;
    private Rect textBounds;
    private ObjectAnimator scale;
    /**
     * Gap between a row's bottom and the character baseline, which centres the glyph in its row.
     */
    private float textOffset;
    private int height;
    private OnDragDoneListener monDragDoneListener;
    public interface OnDragDoneListener{
        void onDragDoneListener(View v);
    }
    public OnDragDoneListener getMonDragDoneListener() {
        return monDragDoneListener;
    }
    public void setOnDragDoneListener(OnDragDoneListener l) {
        this.monDragDoneListener= l;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
        mText = text.toCharArray();
        // After layout the row offset follows the new number of characters.
        if (height > 0)
            textOffset = (height / mText.length - testBounds.height()) / 2;
        invalidate();
    }
    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }
    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity turns TEXTSIZE into pixels as sp, so it follows the user's font scale.
        density = context.getResources().getDisplayMetrics().scaledDensity;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        testBounds = new Rect();
        textBounds = new Rect();
        // set text style.
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(TEXTSIZE * density);
        // get the text width and height.
        mTextPaint.getTextBounds(TESTSTRING, 0, 1, testBounds);
        // The animator is built once and only positioned by seek; the pivot it scales around is
        // set in onSizeChanged.
        scale = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 2f)
        ).setDuration(GConst.GANIMATE_TIME);
        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });


    }
    public boolean seek(double persent) {
        // persent is a fraction of the duration, so 0.5 places the animation halfway, at scaleX
        // 0.9 and scaleY 1.5; the method always returns false.
        long time = (long) (scale.getDuration() * persent);
        scale.setCurrentPlayTime(time);
        return false;
    }
    public void callInterface() {
       // Assumes a listener has been set through setOnDragDoneListener.
       monDragDoneListener.onDragDoneListener(this);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        // Horizontally centres a box one glyph wide; only its left edge is used when drawing.
        textBounds.set((w - testBounds.width()) / 2, 0,
                (w / 2) + (testBounds.width() / 2), h);
        // get the offset of every word.
        textOffset = (height / mText.length - testBounds.height()) / 2;
        // A pivot at the bottom centre keeps the bottom edge still, so the 2x vertical scale grows
        // the view upward.
        setPivotX(w /2);
        setPivotY(h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mText.length; i++) {
            canvas.drawText(mText, i, 1, textBounds.left, height / mText.length * (i + 1) - textOffset,
                    mTextPaint);
        }
    }
}
