/*
 * A pull-to-refresh container that wraps only its first child and draws its indicator on top of it
 * in dispatchDraw. onInterceptTouchEvent takes over a gesture once the child is at its top and the
 * finger has moved down past the touch slop. onTouchEvent then turns finger movement into
 * dragOffset, the shared state the indicator is drawn from. Releasing with dragOffset at least
 * refreshDistance parks the indicator and calls the listener. From then on every touch goes to the
 * child until setRefreshing(false).
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新布局：包含一个可滚动的子视图，子视图已在顶部时继续下拉，
 * 顶部出现圆形指示器，拉过一定距离松手即进入刷新状态并回调OnRefreshListener.onRefresh，
 * 刷新结束由调用者setRefreshing(false)收起指示器。
 */
public class SwipeRefreshLayout extends ViewGroup {

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 手指移动距离折算为下拉距离的比例 */
	private static final float DRAG_RATE = 0.5f;
	/** 触发刷新的下拉距离（dp） */
	private static final int REFRESH_DISTANCE_DP = 64;
	/** 指示器直径（dp） */
	private static final int INDICATOR_SIZE_DP = 40;
	/** 指示器颜色 */
	private static final int INDICATOR_COLOR = 0xFF1565C0;
	private static final int INVALID_POINTER = -1;

	private OnRefreshListener listener;
	private boolean refreshing = false;

	private final int touchSlop;
	private final float refreshDistance;
	private final float indicatorSize;

	private int activePointerId = INVALID_POINTER;
	private float initialDownY;
	private float initialMotionY;
	private boolean beingDragged;
	/** 当前下拉距离 */
	private float dragOffset;

	private final Paint circlePaint;
	private final Paint arcPaint;
	private final RectF arcRect = new RectF();

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movements up to this many pixels do not start a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		refreshDistance = REFRESH_DISTANCE_DP * density;
		indicatorSize = INDICATOR_SIZE_DP * density;

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setShadowLayer(2 * density, 0, density, 0x55000000);

		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3 * density);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(INDICATOR_COLOR);

		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置刷新状态：true显示指示器，false收起指示器。不会回调onRefresh。
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		// When on, the indicator is parked at the trigger distance. When off, it disappears, since
		// dispatchDraw skips an offset of 0.
		dragOffset = refreshing ? refreshDistance : 0;
		invalidate();
	}

	/**
	 * 取得被包含的可滚动视图（第一个子视图）
	 */
	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/**
	 * 子视图是否还能向上滚动（未到顶部）
	 */
	private boolean canChildScrollUp() {
		View target = getTarget();
		return target != null && ViewCompat.canScrollVertically(target, -1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View target = getTarget();
		if (target == null)
			return;
		// The child always gets exactly this layout's size minus padding. Further children are
		// never measured or laid out.
		target.measure(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View target = getTarget();
		if (target == null)
			return;
		target.layout(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + target.getMeasuredWidth(), getPaddingTop() + target.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any of these conditions leaves the gesture to the child, so scrolling a list that is not
		// at its top never pulls the indicator.
		if (!isEnabled() || refreshing || canChildScrollUp())
			return false;

		switch (MotionEventCompat.getActionMasked(ev)) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				beingDragged = false;
				initialDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (activePointerId == INVALID_POINTER)
					return false;
				int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
				if (index < 0)
					return false;
				float y = MotionEventCompat.getY(ev, index);
				// Only downward motion starts a drag. initialMotionY is moved by the slop so the
				// pulled distance starts at 0 instead of jumping.
				if (y - initialDownY > touchSlop && !beingDragged) {
					initialMotionY = initialDownY + touchSlop;
					beingDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				beingDragged = false;
				activePointerId = INVALID_POINTER;
				break;
		}
		// Returning true takes the rest of the gesture away from the child, which then receives
		// ACTION_CANCEL.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing)
			return false;

		switch (MotionEventCompat.getActionMasked(ev)) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				initialDownY = ev.getY();
				initialMotionY = initialDownY;
				beingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
				if (index < 0)
					return false;
				float y = MotionEventCompat.getY(ev, index);
				if (!beingDragged) {
					// This covers gestures that arrive here without interception, e.g. when no
					// child took ACTION_DOWN.
					if (y - initialDownY <= touchSlop || canChildScrollUp())
						break;
					initialMotionY = initialDownY + touchSlop;
					beingDragged = true;
				}
				// Worked: with a 16 px slop and density 2 (refresh distance 128 px), a finger 272
				// px below the down point gives (272 - 16) * 0.5 = 128, just enough to trigger.
				// The offset is capped at 192 px and floored at 0.
				float offset = (y - initialMotionY) * DRAG_RATE;
				dragOffset = Math.max(0, Math.min(offset, refreshDistance * 1.5f));
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// A cancel never triggers a refresh, however far the indicator was pulled.
				boolean release = beingDragged && MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_UP;
				beingDragged = false;
				activePointerId = INVALID_POINTER;
				if (release && dragOffset >= refreshDistance) {
					// setRefreshing(true) also snaps dragOffset back to refreshDistance, dropping
					// any overshoot. The listener is called after that.
					setRefreshing(true);
					if (listener != null)
						listener.onRefresh();
				} else {
					dragOffset = 0;
					invalidate();
				}
				return false;
			}
		}
		// Returning true for ACTION_DOWN and moves keeps this view receiving the gesture.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragOffset <= 0)
			return;
		// 指示器跟随下拉距离从顶部出现，圆弧长度表示离触发刷新还差多少
		float radius = indicatorSize / 2;
		float cx = getWidth() / 2f;
		// Putting the centre at dragOffset - radius places the circle's bottom edge at dragOffset,
		// so it slides in from above the top edge.
		float cy = dragOffset - radius;
		canvas.drawCircle(cx, cy, radius, circlePaint);
		float inset = radius / 2;
		arcRect.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
		// Worked: halfway to the trigger distance gives 135 degrees; at or past it, and while
		// refreshing, the arc stays at 270.
		float sweep = refreshing ? 270 : 270 * Math.min(1, dragOffset / refreshDistance);
		canvas.drawArc(arcRect, -90, sweep, false, arcPaint);
	}
}
