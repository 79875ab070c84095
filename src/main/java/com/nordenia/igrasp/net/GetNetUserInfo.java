/*
 * Sends the stored phone and random values to the server path "UpdateUserAccount/Get" through a
 * new BaseAsyncTask and hands the outcome to the listener. Call setListener before getUserinfo.
 */
package com.nordenia.igrasp.net;

import android.content.Context;

import com.nordenia.igrasp.common.BaseAsyncTask;
import com.nordenia.igrasp.common.GApplicationConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取得网络上的用户信息（抽屉菜单显示的昵称等）。
 * 成功时用户信息 JSON 在应答的 getError() 中，如 {"UserName":"..","Email":".."}。
 */
public class GetNetUserInfo {
	private Context context;
	private GApplicationConfig config;
	private BaseAsyncTask.ResultEvent listener;

	public GetNetUserInfo(Context context, GApplicationConfig config) {
		this.context = context;
		this.config = config;
	}

	public void setListener(BaseAsyncTask.ResultEvent listener) {
		this.listener = listener;
	}

	public void getUserinfo() {
		BaseAsyncTask bat = new BaseAsyncTask(context, 0, "UpdateUserAccount/Get");
		JSONObject params = new JSONObject();
		try {
			params.put("phone", config.getPhone());
			params.put("random", config.getRandom());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Passes the listener the task gets now, so a setListener call made later does not change
		// a request that has already started.
		bat.setListener(listener);
		bat.execute(params);
	}
}
