/*
 * Lays out its children as a row of narrow strips, each as tall as a fixed fraction of the screen
 * height. Children are dragged vertically through a ViewDragHelper, and the drag depth is reported
 * to each child's seek as a fraction. On release the child snaps back to the top and its
 * callInterface is called. The addItem overloads build these children as VerticalTextViews with a
 * background drawable and either a drag-done listener or a click listener. The drag callbacks cast
 * every child to VerticalTextView.
 */
package com.nordenia.igrasp.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordenia.igrasp.main.R;

public class GLollipopLayout extends ViewGroup {

	/** 计算棒棒糖的系数0-1 **/
	private static final float GlOLLIPOP_HEIGHT_FACTOR = 0.5f;
	/** GlOLLIPOPLAYOUT_MIN_HEIGHT系数 0-1**/
	private static final float GlOLLIPOPLAYOUT_MIN_HEIGHT_FACTOR = 0.2f;
	/**
	 * Sentinel for keeping the default text color; -1 is also the int value of opaque white, so
	 * that color is treated as no color here.
	 */
	private static final int NONE_COLOR = -1;
	/**
	 * Multiplied by the screen density in the constructor to get pixels per second.
	 */
	private static final int DEFAULT_MIN_FLING_VELOCITY = 400;// dips per second
	

	private final ViewDragHelper mDragHelper;
	private float density;
	/** 布局的宽度 **/
	private float minWidth;
	/** 屏幕的高度 **/
	private float screenHeight;
	/** glOlliPop的总的高度 **/
	private float minHeight;
	/** 每个子元素的最高高度 **/
	private float childHeight;

	public GLollipopLayout(Context context) {
		this(context, null);
	}

	public GLollipopLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GLollipopLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// E.g. heightPixels 1920 gives a layout height of 384 and a child drag range of 192.
		minHeight = screenHeight * GlOLLIPOPLAYOUT_MIN_HEIGHT_FACTOR;
		childHeight = minHeight * GlOLLIPOP_HEIGHT_FACTOR;
		// A sensitivity of 0.5 doubles the helper's touch slop, so a drag has to move further
		// before a child is captured.
		mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
		mDragHelper.setMinVelocity(DEFAULT_MIN_FLING_VELOCITY * density);
	}

	public VerticalTextView addItem(String text, VerticalTextView.OnDragDoneListener dragDoneListener) {
		return addItem(text, dragDoneListener, R.drawable.flag_bitmap);
	}

	public VerticalTextView addItem(String text, VerticalTextView.OnDragDoneListener dragDoneListener, Integer flagId) {
		return addItem(text, dragDoneListener, flagId, NONE_COLOR);
	}

	/**
	 * The text color is applied only when it differs from NONE_COLOR; the drag-done listener is
	 * handed to the view, and this layout calls callInterface on each release.
	 */
	public VerticalTextView addItem(String text, VerticalTextView.OnDragDoneListener dragDoneListener, Integer flagId,
			int textColor) {
		VerticalTextView view = makeTextView(getContext(), text, flagId);
		if (textColor != NONE_COLOR)
			view.setTextColor(textColor);
		view.setOnDragDoneListener(dragDoneListener);
		addView(view);
		return view;
	}

	/**
	 * Click-based variant; it has no text color parameter.
	 */
	public VerticalTextView addItem(String text, OnClickListener clickListener, Integer flagId) {
		VerticalTextView view = makeTextView(getContext(), text, flagId);
		view.setOnClickListener(clickListener);
		addView(view);
		return view;
	}

	public VerticalTextView addItem(String text, OnClickListener clickListener) {
		return addItem(text, clickListener, R.drawable.flag_bitmap);
	}

	private VerticalTextView makeTextView(Context context, String text, Integer flagId) {
		VerticalTextView vtv = new VerticalTextView(context, null);
		// A null flagId fails on unboxing here.
		vtv.setBackgroundResource(flagId);
		vtv.setText(text);
		return vtv;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child gets textWidth / (count * 2) pixels, placed left to right from the left
		// padding, so together they fill about half the inner width; e.g. width 1000, no padding
		// and 5 children give 100 px each, covering 0 to 500, and integer division drops any
		// remainder.
		int count = getChildCount();
		if (count == 0)
			return;
		int textWidth = (int) (minWidth - getPaddingLeft() - getPaddingRight());
		int childwidht = textWidth / (count * 2);
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.layout(left, 0, left + childwidht, (int) childHeight);
			left += childwidht;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the width size whatever the spec mode and always reports minHeight as the height;
		// the children are not measured.
		minWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension((int) minWidth, (int) minHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		boolean shouldInterceptTouchEvent;
		// Any drag in progress is dropped when the gesture ends, and the event is not intercepted.
		if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
			mDragHelper.cancel();
			shouldInterceptTouchEvent = false;
		} else {
			shouldInterceptTouchEvent = mDragHelper.shouldInterceptTouchEvent(ev);
		}
		return shouldInterceptTouchEvent;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Always consumes the event so the helper keeps receiving the rest of the gesture.
		mDragHelper.processTouchEvent(ev);
		return true;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Advances the snap-back started in onViewReleased and schedules more frames until the
		// child has settled.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Every child can be dragged
			return true;
		}

		@Override
		public void onViewDragStateChanged(int state) {
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// E.g. top 96 with childHeight 192 gives 0.5; the layout redraws only when seek
			// returns true.
			if (((VerticalTextView) changedView).seek(Math.abs(top) / childHeight))
				invalidate();
		}

		@Override
		public void onViewCaptured(View capturedChild, int activePointerId) {
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Let the released view settle back to the top
			mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), 0);
			((VerticalTextView) releasedChild).callInterface();
			// Invalidate so the settling animation runs
			invalidate();
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Keep the view between the top and childHeight
			int newTop;
			// Downward moves are capped at childHeight and upward moves floored at 0; e.g. with
			// childHeight 192, a downward top of 250 becomes 192.
			if (dy > 0)
				newTop = (int) Math.min(top, childHeight);
			else
				newTop = Math.max(top, 0);
			return newTop;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Returning the current left locks the child horizontally.
			return child.getLeft();
		}
	}
}
