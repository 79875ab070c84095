/*
 * Supplies the Paint objects that the pattern view draws with. Each getter creates its paint on
 * the first request and caches it in a static field, so later calls return the same instance.
 * Every paint is anti-aliased, set to alpha 220, and uses either stroke or fill style.
 */
package com.nordenia.igrasp.control;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

public class GGesturesPwdViewPaintHelper {

	/**
	 * These paints are shared by every caller in the process, so changing a returned Paint changes
	 * it for all views that draw with it.
	 */
	private static Paint normalStrokeP;
	private static Paint selectedStrokeP;
	private static Paint errorStrokeP;
	private static Paint normalFillP;
	private static Paint selectedFillP;
	private static Paint errorFillP;

	public static Paint getNormalStrokeP() {

		if (normalStrokeP == null) {
			normalStrokeP = new Paint(Paint.ANTI_ALIAS_FLAG);
			normalStrokeP.setColor(Color.GRAY);
			normalStrokeP.setStyle(Paint.Style.STROKE);
			normalStrokeP.setAlpha(220);
		}
		return normalStrokeP;
	}

	public static Paint getSelectedStrokeP() {

		if (selectedStrokeP == null) {
			selectedStrokeP = new Paint(Paint.ANTI_ALIAS_FLAG);
			// setAlpha must follow setColor, since setColor also replaces alpha. Here it raises
			// the alpha that the color integer leaves at zero.
			selectedStrokeP.setColor(new ColorDrawable(0x99CC00).getColor());
			selectedStrokeP.setStyle(Paint.Style.STROKE);
			selectedStrokeP.setAlpha(220);
			// Width 4 applies to the selected ring and the trail lines. The normal stroke keeps
			// the default width of 0, which draws a hairline.
			selectedStrokeP.setStrokeWidth(4.0f);
		}
		return selectedStrokeP;
	}

	public static Paint getErrorStrokeP() {
		if (errorStrokeP == null) {
			errorStrokeP = new Paint(Paint.ANTI_ALIAS_FLAG);
			errorStrokeP.setColor(Color.RED);
			errorStrokeP.setStyle(Paint.Style.STROKE);
			errorStrokeP.setAlpha(220);
			errorStrokeP.setStrokeWidth(4.0f);
		}
		return errorStrokeP;
	}

	public static Paint getNormalFillP() {
		if (normalFillP == null) {
			normalFillP = new Paint(Paint.ANTI_ALIAS_FLAG);
			normalFillP.setColor(Color.GRAY);
			normalFillP.setStyle(Paint.Style.FILL);
			normalFillP.setAlpha(220);
		}
		return normalFillP;
	}

	public static Paint getSelectedFillP() {
		if (selectedFillP == null) {
			selectedFillP = new Paint(Paint.ANTI_ALIAS_FLAG);
			selectedFillP.setColor(new ColorDrawable(0x99CC00).getColor());
			selectedFillP.setStyle(Paint.Style.FILL);
			selectedFillP.setAlpha(220);
		}
		return selectedFillP;
	}

	public static Paint getErrorFillP() {
		if (errorFillP == null) {
			errorFillP = new Paint(Paint.ANTI_ALIAS_FLAG);
			errorFillP.setColor(Color.RED);
			errorFillP.setStyle(Paint.Style.FILL);
			errorFillP.setAlpha(220);
		}
		return errorFillP;
	}

}
