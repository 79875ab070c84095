/*
 * A ViewPager whose drag-to-page gesture can be switched off at runtime through a flag checked on
 * every touch.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手势滑动翻页的ViewPager，禁止后只能通过setCurrentItem翻页
 */
public class NoSwipeViewPager extends ViewPager {
	/** 是否允许滑动翻页 */
	private boolean swipeEnabled = true;

	public NoSwipeViewPager(Context context) {
		super(context);
	}

	public NoSwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the pager neither intercepts nor handles touches, so its pages' children
		// still receive them but the pager never drags.
		return swipeEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipeEnabled && super.onTouchEvent(ev);
	}
}
