/*
 * Drives GGesturesPwdView with synthetic touch events on a plain Activity, then checks the strings
 * passed to its drawing-finished listener.
 */
package com.nordenia.igrasp.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GGesturesPwdViewTest {

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Each event is new, with its down time and event time both set to now.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A 300 px square grid has its cell centres at 56, 146 and 236; a drag reports the cells it crossed, each once. */
	@Test
	public void dragReportsCellsInOrderAndListenerDecidesMatch() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GGesturesPwdView view = new GGesturesPwdView(activity, null);
		// Gives the view bounds of 300 by 300 without attaching it to a window.
		view.layout(0, 0, 300, 300);
		final List<String> results = new ArrayList<String>();
		view.setOnDrawingFinishedListener(new GGesturesPwdView.OnDrawingFinishedListener() {
			public boolean onDrawingFinished(String result) {
				results.add(result);
				return result.equals("0124");
			}
		});
		// Trace, numbering the cells by row: (56,56) is 0, (146,56) is 1, the return to 0 adds
		// nothing, (236,56) is 2 and (146,146) is 4, which gives "0124".
		touch(view, MotionEvent.ACTION_DOWN, 56, 56);
		touch(view, MotionEvent.ACTION_MOVE, 146, 56);
		touch(view, MotionEvent.ACTION_MOVE, 56, 56);
		touch(view, MotionEvent.ACTION_MOVE, 236, 56);
		touch(view, MotionEvent.ACTION_MOVE, 146, 146);
		touch(view, MotionEvent.ACTION_UP, 146, 146);
		// The second drag starts on cell 8 at (236,236). The expected "8" shows that the move to
		// (10,10) adds no cell.
		touch(view, MotionEvent.ACTION_DOWN, 236, 236);
		touch(view, MotionEvent.ACTION_MOVE, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		assertEquals("[0124, 8]", results.toString());
	}
}
