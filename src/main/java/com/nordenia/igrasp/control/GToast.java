/*
 * Static helpers that show a Toast with a custom rounded TextView whose background colour depends
 * on the message type. The three shorter overloads fill in INFO and/or DEFAULT_DURATION, and all
 * of them end in the four-argument method.
 */
package com.nordenia.igrasp.control;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示信息：在当前界面上弹出一条提示，按消息类型显示不同的底色。
 * 时长以毫秒计，超过短提示的时长（2秒）时按长提示显示。
 */
public class GToast {

	/**
	 * 消息类型
	 */
	public enum GMessageType {
		/** 普通提示 */
		INFO,
		/** 警告 */
		WARNING,
		/** 错误 */
		ERROR
	}

	/** 默认显示时长（毫秒），与短提示相同 */
	public static final int DEFAULT_DURATION = 2000;

	public static void showMessage(Activity activity, String msg) {
		showMessage(activity, msg, GMessageType.INFO, DEFAULT_DURATION);
	}

	public static void showMessage(Activity activity, String msg, int duration) {
		showMessage(activity, msg, GMessageType.INFO, duration);
	}

	public static void showMessage(Activity activity, String msg, GMessageType type) {
		showMessage(activity, msg, type, DEFAULT_DURATION);
	}

	/**
	 * 显示提示
	 *
	 * @param activity 所在界面
	 * @param msg      提示内容
	 * @param type     消息类型
	 * @param duration 显示时长（毫秒）
	 */
	public static void showMessage(Activity activity, String msg, GMessageType type, int duration) {
		// This only chooses between the two platform lengths: 3000 gives LENGTH_LONG, while 2000
		// or anything smaller gives LENGTH_SHORT.
		int length = duration > DEFAULT_DURATION ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(activity, msg, length);

		float density = activity.getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(getColor(type));
		background.setCornerRadius(4 * density);

		TextView tvMessage = new TextView(activity);
		tvMessage.setText(msg);
		tvMessage.setTextColor(Color.WHITE);
		tvMessage.setGravity(Gravity.CENTER);
		int padding = (int) (12 * density);
		tvMessage.setPadding(padding, padding / 2, padding, padding / 2);
		tvMessage.setBackgroundDrawable(background);

		// The custom view replaces the default one built by makeText, which is why the text is set
		// again on tvMessage.
		toast.setView(tvMessage);
		toast.show();
	}

	private static int getColor(GMessageType type) {
		// ERROR and WARNING each map to their own colour; INFO and a null type both fall through
		// to the default.
		if (type == GMessageType.ERROR)
			return 0xEED32F2F;
		if (type == GMessageType.WARNING)
			return 0xEEFF8F00;
		return 0xEE424242;
	}
}
