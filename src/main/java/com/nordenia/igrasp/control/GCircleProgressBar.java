/*
 * Draws a ring progress indicator: a faint full circle as the track, and a round-capped arc
 * covering progress/max of a turn. The setters store a value and invalidate. onDraw recomputes the
 * geometry from the current size and padding on every draw. The animated setter drives setProgress
 * through an ObjectAnimator on the "progress" property.
 */
package com.nordenia.igrasp.control;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 圆形进度条：浅色圆环为底，从12点方向顺时针画出进度弧（进度为负时逆时针画）
 */
public class GCircleProgressBar extends View {
	/** 圆环宽度（dp） */
	private static final float STROKE_WIDTH_DP = 6;
	/** 进度动画时长（毫秒） */
	private static final int ANIMATION_DURATION = 1500;
	/** 起始角度：12点方向 */
	private static final float START_ANGLE = -90;
	/** 底环透明度 */
	private static final int BACKGROUND_ALPHA = 0x40;

	private float progress = 0;
	private int max = 100;
	private int color = Color.DKGRAY;

	private Paint backgroundPaint;
	private Paint foregroundPaint;
	private RectF rectF = new RectF();

	public GCircleProgressBar(Context context) {
		this(context, null);
	}

	public GCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float strokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);

		foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		foregroundPaint.setStyle(Paint.Style.STROKE);
		foregroundPaint.setStrokeWidth(strokeWidth);
		foregroundPaint.setStrokeCap(Paint.Cap.ROUND);

		applyColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting the square by half the stroke keeps the whole stroke inside it; otherwise the
		// outer half of the ring would be clipped at the edges.
		float half = foregroundPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// Centres the square in the padded area; e.g. 200x100 content gives size 100 and a left
		// offset of 50.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		rectF.set(left + half, top + half, left + size - half, top + size - half);

		canvas.drawOval(rectF, backgroundPaint);
		// Worked: max 100 and progress 25 give 90 degrees, from 12 to 3 o'clock; progress -50
		// gives -180, drawn counterclockwise. A max of 0 draws no arc, and values past plus or
		// minus max clamp to a full ring.
		float sweep = max == 0 ? 0 : 360 * progress / max;
		if (sweep > 360)
			sweep = 360;
		else if (sweep < -360)
			sweep = -360;
		canvas.drawArc(rectF, START_ANGLE, sweep, false, foregroundPaint);
	}

	public float getProgress() {
		return progress;
	}

	/**
	 * 设置进度（无动画），可以为负
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * 从0开始以动画方式走到指定进度
	 */
	public void setProgressWithAnimation(float progress) {
		// Each call restarts from 0, not from the current progress.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", 0, progress);
		animator.setDuration(ANIMATION_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	/**
	 * 设置进度颜色，底环使用同一颜色的浅色
	 */
	public void setColor(int color) {
		this.color = color;
		applyColor();
		invalidate();
	}

	private void applyColor() {
		foregroundPaint.setColor(color);
		// The track keeps the RGB of color but always uses BACKGROUND_ALPHA, even when color
		// itself is translucent.
		backgroundPaint.setColor(Color.argb(BACKGROUND_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
	}
}
