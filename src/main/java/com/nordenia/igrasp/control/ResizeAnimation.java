/*
 * An Animation that rewrites the view's layout params width and height on each frame and requests
 * layout, so the view really resizes and its siblings reflow.
 */
package com.nordenia.igrasp.control;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 改变视图大小的动画：从起始宽高逐步变到目标宽高
 */
public class ResizeAnimation extends Animation {
	/** 动画时长（毫秒） */
	private static final int DURATION = 300;

	private View view;
	private int fromWidth;
	private int fromHeight;
	private int toWidth;
	private int toHeight;

	public ResizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
		this.view = view;
		this.fromWidth = fromWidth;
		this.fromHeight = fromHeight;
		this.toWidth = toWidth;
		this.toHeight = toHeight;
		setDuration(DURATION);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view without layout params is left unchanged.
		if (params == null)
			return;
		// Linear in interpolatedTime, which runs from 0 to 1: a change from 100 to 300 gives 200
		// at 0.5, and the cast drops fractions.
		params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
		params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
