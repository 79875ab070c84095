package com.nordenia.igrasp.util;

import android.content.Context;

/**
 * 图片资源：科目、账户等在数据库里只存图片名（如 account_cash），显示时按名字找 drawable 资源。
 */
public class BitmapUtil {

	/**
	 * 按名字找 drawable 资源 id；名字为空或没有这张图时返回 0（setImageResource(0) 不显示图片）
	 */
	public static int getDrawableByPicname(String picname, Context context) {
		return getDrawableByPicname(picname, context, 0);
	}

	/**
	 * 按名字找 drawable 资源 id；名字为空或没有这张图时返回 defaultRes
	 */
	public static int getDrawableByPicname(String picname, Context context, int defaultRes) {
		if (StringUtil.isEmpty(picname)) {
			return defaultRes;
		}
		// getIdentifier returns 0 for an unknown name, and that 0 is replaced by defaultRes. Only
		// this package's drawable resources are searched.
		int res = context.getResources().getIdentifier(picname, "drawable",
				context.getPackageName());
		return res == 0 ? defaultRes : res;
	}
}
