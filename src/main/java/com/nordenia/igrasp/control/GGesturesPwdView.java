/*
 * Draws a 3×3 grid of circles and lets a finger link them into an unlock-style pattern. Touch
 * events arrive in onTouchEvent: a down event clears any old pattern, moves add each newly touched
 * cell to the trail, and an up event hands the trail's digit string to the listener. Sudoku owns
 * the nine CellPoint objects and their layout. MotionTrail keeps references to those same objects
 * in visit order, so state set through either one shows up when the other draws. After a finished
 * pattern is shown, a Handler clears it one second later.
 */
package com.nordenia.igrasp.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class GGesturesPwdView extends View {

	/**
	 * Grid cells exist only after onSizeChanged calls initSudoku, so drawing and hit tests depend
	 * on a size having been set first.
	 */
	private Sudoku mSudoku = new Sudoku();
	private Handler mHandler = new Handler();
	private MotionTrail mMotionTrail = new MotionTrail();
	/**
	 * This is the loose end of the trail line. It is null when idle, created on each ACTION_DOWN,
	 * and snapped to the last cell on ACTION_UP.
	 */
	private Point fingerPoint;
	private OnDrawingFinishedListener mOnDrawingFinishedListener;
	/**
	 * The runnable is kept as one instance so doStart can cancel the exact callback that
	 * delayClear posted.
	 */
	private Runnable clearRunnable = new Runnable() {

		@Override
		public void run() {
			clear();
		}
	};

	public GGesturesPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawingFinishedListener(
			OnDrawingFinishedListener listener) {
		mOnDrawingFinishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			doStart(event);
		}
		if (MotionEvent.ACTION_MOVE == event.getAction()) {
			doDrawing(event);
		}
		if (MotionEvent.ACTION_UP == event.getAction()) {
			doFinish();
		}
		// Returning true for every event, ACTION_DOWN included, keeps this view receiving the MOVE
		// and UP events of the same gesture.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cell centers and radius are recomputed from the new size on every resize.
		mSudoku.initSudoku(this.getWidth(), this.getHeight());
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mSudoku.drawCells(canvas);
		// The trail is drawn after the cells, so its lines lie on top of the circles.
		mMotionTrail.drawTrail(canvas, fingerPoint);
	}

	private void clear() {
		// Trail entries are the grid's own cells, so resetting the grid returns every trailed cell
		// to NORMAL before the list is dropped.
		mSudoku.resetState();
		mMotionTrail.reset();
		fingerPoint = null;
		invalidate();
	}

	private void doStart(MotionEvent event) {
		// A touch during the one-second display window cancels the pending clear and wipes the old
		// pattern at once.
		mHandler.removeCallbacks(clearRunnable);
		clear();
		fingerPoint = new Point();
		// The down point itself is hit-tested, so a pattern can begin on the first cell touched.
		doDrawing(event);
	}

	private void doDrawing(MotionEvent event) {
		float ex = event.getX();
		float ey = event.getY();

		fingerPoint.setX(ex);
		fingerPoint.setY(ey);

		doSetSelectedPoint(ex, ey);
		invalidate();
	}

	private void doFinish() {
		CellPoint lastCell = mMotionTrail.getLastCell();
		// When at least one cell was picked, the finger point is snapped to it, so the trailing
		// line has zero length in the final frame.
		if (lastCell != null) {

			fingerPoint.setX(lastCell.getX());
			fingerPoint.setY(lastCell.getY());
		}

		if (mOnDrawingFinishedListener != null) {
			// The string lists cell values in visit order. For example, top-left, top-middle,
			// top-right and then center give "0124".
			String gestures = mMotionTrail.getGestureString();
			boolean isMatched = mOnDrawingFinishedListener
					.onDrawingFinished(gestures);
			// A false result marks every trail cell ERROR. drawTrail then finds a non-SELECTED
			// first cell and switches its lines to the error paint as well.
			if (!isMatched) {
				mMotionTrail.setState(CellState.ERROR);
			}
		}

		invalidate();
		delayClear();
	}

	private void doSetSelectedPoint(float ex, float ey) {
		CellPoint selectedPoint = mSudoku.getTouchedPoint(ex, ey);
		// Each cell joins the trail at most once, and passing over it again is ignored. Cells that
		// a fast stroke skips between two touched cells are not added.
		if (selectedPoint != null && !mMotionTrail.isContains(selectedPoint)) {

			selectedPoint.setState(CellState.SELECTED);
			mMotionTrail.AppendPoint(selectedPoint);
		}
	}

	private void delayClear() {
		mHandler.postDelayed(clearRunnable, 1000);
	}

	public interface OnDrawingFinishedListener {
		public boolean onDrawingFinished(String result);
	}

	public enum CellState {

		NORMAL, SELECTED, ERROR
	}

	public class Point {
		private float x;
		private float y;

		public Point() {
		}

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}
	}

	public class Sudoku {
		private static final int ROW_COUNT = 3;
		private static final int COL_COUNT = 3;

		private CellPoint[][] mCellPoints;
		private float cellRadius = 0;
		private float cellInterval = 0;

		public Sudoku() {
			mCellPoints = new CellPoint[ROW_COUNT][COL_COUNT];
		}

		public void initSudoku(int width, int height) {
			// The grid fits a square whose side is the shorter edge: 6 radii plus 4 intervals
			// equal 26/3 radii, hence 3*limit/26. With limit 520, the radius is 60 and the
			// interval 40. Centers then fall at 100, 260 and 420, and the right edge is 480 + 40 =
			// 520. The int division truncates, so the grid can fall slightly short of limit.
			int limit = width <= height ? width : height;
			cellRadius = 3 * limit / 26;
			cellInterval = 2 * cellRadius / 3;

			float startX = 0f;
			float startY = 0f;
			// The square is centered along the longer axis. For a 520×800 view, startY = 140 + 40
			// + 60 = 240.
			if (width <= height) {
				startX = cellInterval + cellRadius;
				startY = (height - width) / 2 + cellInterval + cellRadius;
			} else {
				startX = (width - height) / 2 + cellInterval + cellRadius;
				startY = cellInterval + cellRadius;
			}

			int index = 0;
			for (int i = 0; i < ROW_COUNT; i++) {
				for (int j = 0; j < COL_COUNT; j++) {
					float x = startX + j * (2 * cellRadius + cellInterval);
					float y = startY + i * (2 * cellRadius + cellInterval);
					// index runs 0 to 8 row by row (row*3 + column) and is the digit this cell
					// adds to the gesture string.
					mCellPoints[i][j] = new CellPoint(x, y, cellRadius, index);
					index++;
				}
			}
		}

		public void drawCells(Canvas canvas) {
			for (int i = 0; i < ROW_COUNT; i++) {
				for (int j = 0; j < COL_COUNT; j++) {
					mCellPoints[i][j].drawSelf(canvas);
				}
			}
		}

		public void resetState() {
			for (int i = 0; i < ROW_COUNT; i++) {
				for (int j = 0; j < COL_COUNT; j++) {
					mCellPoints[i][j].setState(CellState.NORMAL);
				}
			}
		}

		/**
		 * Cells are checked row by row and the first hit wins. The result is null when the point
		 * lies in no cell.
		 */
		public CellPoint getTouchedPoint(float ex, float ey) {
			for (int i = 0; i < ROW_COUNT; i++) {
				for (int j = 0; j < COL_COUNT; j++) {
					if (mCellPoints[i][j].isTouched(ex, ey)) {
						return mCellPoints[i][j];
					}
				}
			}
			return null;
		}

	}

	public class CellPoint {
		private Point point;
		private float r;
		private int value;
		private CellState state = CellState.NORMAL;

		public CellPoint(float xPoint, float yPoint, float radius, int value) {
			this.point = new Point(xPoint, yPoint);
			this.r = radius;
			this.value = value;
		}

		public float getX() {
			return point.getX();
		}

		public float getY() {
			return point.getY();
		}

		public float getR() {
			return this.r;
		}

		public int getValue() {
			return this.value;
		}

		public CellState getState() {
			return this.state;
		}

		public void setState(CellState state) {
			this.state = state;
		}

		/**
		 * The test uses the circle's square bounding box, so points just outside the round edge
		 * near a corner still count as a touch.
		 */
		public boolean isTouched(float ex, float ey) {

			boolean isInX = (ex >= getX() - r && ex <= getX() + r) ? true
					: false;
			boolean isInY = (ey >= getY() - r && ey <= getY() + r) ? true
					: false;

			return (isInX && isInY) ? true : false;
		}

		public void drawSelf(Canvas canvas) {

			// NORMAL draws a gray ring. SELECTED draws a ring plus a filled dot of one third the
			// radius, and ERROR draws the same shapes in red.
			switch (state) {
			case NORMAL:
				drawNormal(canvas);
				break;
			case SELECTED:
				drawSelected(canvas);
				break;
			case ERROR:
				drawError(canvas);
				break;
			default:
				break;
			}

		}

		private void drawNormal(Canvas canvas) {

			Paint paint = GGesturesPwdViewPaintHelper.getNormalStrokeP();
			canvas.drawCircle(getX(), getY(), getR(), paint);
		}

		private void drawSelected(Canvas canvas) {

			Paint paintOuter = GGesturesPwdViewPaintHelper.getSelectedStrokeP();
			Paint paintInner = GGesturesPwdViewPaintHelper.getSelectedFillP();
			canvas.drawCircle(getX(), getY(), r, paintOuter);
			canvas.drawCircle(getX(), getY(), r / 3, paintInner);
		}

		private void drawError(Canvas canvas) {

			Paint paintOuter = GGesturesPwdViewPaintHelper.getErrorStrokeP();
			Paint paintInner = GGesturesPwdViewPaintHelper.getErrorFillP();
			canvas.drawCircle(getX(), getY(), r, paintOuter);
			canvas.drawCircle(getX(), getY(), r / 3, paintInner);
		}
	}

	public class MotionTrail {
		/**
		 * The list holds references to the grid's own CellPoint objects, so setState here changes
		 * what Sudoku draws.
		 */
		private List<CellPoint> mPoints = new ArrayList<CellPoint>();

		public void AppendPoint(CellPoint point) {
			if (point != null) {
				mPoints.add(point);
			}
		}

		public void reset() {
			mPoints = new ArrayList<CellPoint>();
		}

		public void setState(CellState state) {
			for (int i = 0; i < mPoints.size(); i++) {
				mPoints.get(i).setState(state);
			}
		}

		public boolean isContains(CellPoint point) {
			for (int i = 0; i < mPoints.size(); i++) {
				CellPoint temp = mPoints.get(i);
				// Membership is decided by center coordinates, which differ for each of the nine
				// cells of one layout.
				if (temp.getX() == point.getX() && temp.getY() == point.getY()) {
					return true;
				}
			}
			return false;
		}

		public void drawTrail(Canvas canvas, Point fingerPoint) {
			if (mPoints.size() == 0) {
				return;
			}
			// One paint serves every segment and is chosen by the first cell's state. After an
			// ERROR marking, all cells share that state.
			boolean isRightWay = false;
			if (CellState.SELECTED == mPoints.get(0).getState()) {
				isRightWay = true;
			}
			Paint paint = isRightWay ? GGesturesPwdViewPaintHelper
					.getSelectedStrokeP()
					: GGesturesPwdViewPaintHelper.getErrorStrokeP();
			// Segments join consecutive cells starting at index 1, so a single cell draws no
			// segment.
			for (int i = 1; i < mPoints.size(); i++) {

				canvas.drawLine(mPoints.get(i - 1).getX(), mPoints.get(i - 1)
						.getY(), mPoints.get(i).getX(), mPoints.get(i).getY(),
						paint);
			}
			// This final segment runs from the last cell to the finger, giving the stretching line
			// while drawing.
			if (fingerPoint != null) {
				canvas.drawLine(getLastCell().getX(), getLastCell().getY(),
						fingerPoint.getX(), fingerPoint.getY(), paint);
			}
		}

		public CellPoint getLastCell() {
			if (mPoints.size() == 0) {
				return null;
			} else {
				return mPoints.get(mPoints.size() - 1);
			}
		}

		public String getGestureString() {
			// An empty trail yields an empty string, which is still passed to the listener.
			String values = "";
			for (int i = 0; i < mPoints.size(); i++) {
				values += String.valueOf(mPoints.get(i).getValue());
			}
			return values;
		}
	}
}
