/*
 * Runs one HTTP call to the server on a background thread and hands the response back on the UI
 * thread. The caller builds the task with a request kind and module path, optionally sets a
 * ResultEvent listener, then executes it with a JSONObject as the first parameter. doInBackground
 * picks the HttpsRequestUtils call from the kind, and onPostExecute forwards the result to the
 * listener.
 */
package com.nordenia.igrasp.common;

import android.content.Context;
import android.os.AsyncTask;

import com.nordenia.igrasp.net.HttpsRequestUtils;
import com.nordenia.igrasp.net.IGraspResponseEntity;

import org.json.JSONObject;

public class BaseAsyncTask extends AsyncTask<Object, Integer, Object> {
	private Integer httptype = 0;
	private Context context = null;
	private String opModule = "";
	/**
	 * The igrasp.server system property overrides the base address. The module is appended with no
	 * separator, so any base must end in a slash, as the default does.
	 */
	private final String url = System.getProperty("igrasp.server", "https://api.service.example/api/");

	private ResultEvent eventListener;

	public BaseAsyncTask(Context context, Integer type, String OpModule) {
		this.httptype = type;
		this.context = context;
		this.opModule = OpModule;
	}

	public void setListener(ResultEvent listener) {
		this.eventListener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		JSONObject obj = (JSONObject) params[0];
		HttpsRequestUtils http = new HttpsRequestUtils(context);

		http.setHttpUrl(url + opModule);

		// 0 = GET, 1 = POST, 2 = upload, otherwise download
		return this.httptype == 0 ? http.DoGet(obj) : this.httptype == 1 ? http
				.httpsPost(obj) : this.httptype == 2 ? http.UploadFile(obj)
				: http.DownLoadFile(obj);

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		IGraspResponseEntity responseEntiy = (IGraspResponseEntity) result;
		if (eventListener != null && responseEntiy != null)
			eventListener.DoEvent(responseEntiy);
	}

	public interface ResultEvent {
		public void DoEvent(IGraspResponseEntity responseEntity);
	}

}
