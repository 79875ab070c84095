/*
 * Maps the active network reported by ConnectivityManager to one of three codes, which request
 * checks before opening a connection.
 */
package com.nordenia.igrasp.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断手机当前的网络连接状态
 */
public class NetworkUtil {
	/** 未连接 */
	public static final int TYPE_NOT_CONNECTED = 0;
	/** WIFI */
	public static final int TYPE_WIFI = 1;
	/** 移动网络 */
	public static final int TYPE_MOBILE = 2;

	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return TYPE_NOT_CONNECTED;
		}
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No service, no active network, or a network that is not yet connected all count as not
		// connected.
		if (activeNetwork == null || !activeNetwork.isConnected()) {
			return TYPE_NOT_CONNECTED;
		}
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		}
		// Every other connected type, such as Ethernet, is reported as mobile.
		return TYPE_MOBILE;
	}
}
