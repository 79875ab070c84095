/*
 * Builds HTTP requests from a JSONObject of parameters, sends them with HttpURLConnection and
 * turns each reply into an IGraspResponseEntity. The public methods differ only in the HTTP
 * method, where the parameters go and what the body is. Each of them sends through request, which
 * checks connectivity, writes any body, reads the reply and passes the text to ParseResponse.
 * QueryString and FormString share one encoding, and QueryString also reads httpUrl, so setHttpUrl
 * must be called first: with no URL set, building the URL fails and the call returns NetError.
 */
package com.nordenia.igrasp.net;

import android.content.Context;

import com.nordenia.igrasp.net.IGraspResponseEntity.FlagType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器交互的 HTTP(S) 请求。参数是一个 JSONObject，每个键值作为一个参数发送（UTF-8）：
 * DoGet/DownLoadFile 放在查询串中，httpsPost 以表单(application/x-www-form-urlencoded)提交，
 * UploadFile 以文件内容为请求体、其余参数放在查询串中。
 * 服务器应答一个 JSON 对象 {"flag":0,"error":"","resultValue":"","userStatus":0,"sex":0}，
 * 转成 IGraspResponseEntity 返回。任何失败都返回失败标志的对象，从不返回 null，也不抛出异常。
 */
public class HttpsRequestUtils {
	private static final String CHARSET = "UTF-8";
	/**
	 * Values are in milliseconds: up to 10 s to connect and up to 30 s waiting on a read. When
	 * either runs out an exception is thrown, and request turns it into NetError.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	private Context context;
	/**
	 * Never null, because setHttpUrl maps null to "". This keeps the concatenations and the
	 * contains("?") check below from failing.
	 */
	private String httpUrl = "";

	public HttpsRequestUtils(Context context) {
		this.context = context;
	}

	public void setHttpUrl(String url) {
		this.httpUrl = url == null ? "" : url;
	}

	/** GET，参数放在查询串中 */
	public IGraspResponseEntity DoGet(JSONObject params) {
		return request("GET", httpUrl + QueryString(params), null, null);
	}

	/** POST，参数以表单提交 */
	public IGraspResponseEntity httpsPost(JSONObject params) {
		try {
			byte[] body = FormString(params).getBytes(CHARSET);
			return request("POST", httpUrl, "application/x-www-form-urlencoded; charset=UTF-8", body);
		} catch (UnsupportedEncodingException e) {
			return new IGraspResponseEntity(FlagType.Fail, "参数编码错误");
		}
	}

	/**
	 * 上传文件：参数 "File" 是本地文件路径。请求体是文件内容，
	 * 其余参数和文件名（"File" 只带文件名）放在查询串中。
	 */
	public IGraspResponseEntity UploadFile(JSONObject params) {
		// A null params or a missing "File" key gives an empty path. That is rejected just below,
		// so the params.keys() loop never runs on null.
		String path = params == null ? "" : params.optString("File", "");
		File file = new File(path);
		if (path.equals("") || !file.isFile()) {
			return new IGraspResponseEntity(FlagType.Fail, "上传的文件不存在");
		}
		byte[] body;
		try {
			// Reads the whole file into memory, because fixed-length streaming mode needs the byte
			// count before sending.
			body = ReadFile(file);
		} catch (IOException e) {
			return new IGraspResponseEntity(FlagType.Fail, "读取上传文件失败");
		}
		JSONObject query = new JSONObject();
		try {
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Example: the path "/sdcard/x/db.zip" is sent as "db.zip", so the server sees
				// only the name. Other values are copied unchanged.
				query.put(key, key.equals("File") ? file.getName() : params.get(key));
			}
		} catch (JSONException e) {
			return new IGraspResponseEntity(FlagType.Fail, "参数错误");
		}
		return request("POST", httpUrl + QueryString(query), "application/octet-stream", body);
	}

	/**
	 * 下载文件：GET，参数放在查询串中。文件内容以 Base64 文本在应答的 resultValue 中返回，
	 * 由调用者写成文件。
	 */
	public IGraspResponseEntity DownLoadFile(JSONObject params) {
		return request("GET", httpUrl + QueryString(params), null, null);
	}

	private IGraspResponseEntity request(String method, String url, String contentType, byte[] body) {
		// A null context skips this check and goes straight to the network.
		if (context != null
				&& NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
			return new IGraspResponseEntity(FlagType.NetError, "亲爱的，手机断网中...");
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Sends a Content-Length header and streams the body without the connection
				// buffering it a second time.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				// The stream is closed even when write throws. That exception then reaches the
				// catch below as NetError.
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// For codes of 400 and up, getInputStream throws, so the error stream is read instead.
			// The error stream can be null when there is no body, which gives "".
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : new String(ReadStream(in), CHARSET);
			return ParseResponse(code, text);
		} catch (Exception e) {
			e.printStackTrace();
			return new IGraspResponseEntity(FlagType.NetError, "网络连接失败，请稍后再试");
		} finally {
			if (conn != null) {
				// Runs on every path, including early returns from ParseResponse.
				conn.disconnect();
			}
		}
	}

	/** 应答 JSON 转为 IGraspResponseEntity，缺少的字段取默认值（flag 缺少视为失败） */
	private IGraspResponseEntity ParseResponse(int code, String text) {
		JSONObject obj;
		try {
			obj = new JSONObject(text);
		} catch (JSONException e) {
			// Example: a 500 reply with an HTML body gives "服务器错误：500", while a 200 reply that is
			// not JSON gives the format error.
			if (code >= 400) {
				return new IGraspResponseEntity(FlagType.Fail, "服务器错误：" + code);
			}
			return new IGraspResponseEntity(FlagType.Fail, "服务器返回数据格式错误");
		}
		// Once the body parses, the HTTP status is ignored. A missing flag becomes Fail;
		// {"flag":3} maps to Success and {"flag":-2} to NetError through fromValue.
		FlagType flag = FlagType.fromValue(obj.optInt("flag", FlagType.Fail.value()));
		return new IGraspResponseEntity(flag,
				obj.isNull("error") ? "" : obj.optString("error", ""),
				obj.isNull("resultValue") ? "" : obj.optString("resultValue", ""),
				obj.optInt("userStatus", 0),
				obj.optInt("sex", 0));
	}

	/** 参数转为 "?k=v&k2=v2"，没有参数时为空串 */
	private String QueryString(JSONObject params) {
		String form = FormString(params);
		return form.equals("") ? "" : (httpUrl.contains("?") ? "&" : "?") + form;
	}

	private String FormString(JSONObject params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = params.get(key);
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(key, CHARSET));
				sb.append('=');
				// URLEncoder turns "a b" into "a+b", and JSONObject.NULL is sent as an empty
				// value, "k=".
				sb.append(URLEncoder.encode(value == JSONObject.NULL ? "" : value.toString(), CHARSET));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private byte[] ReadFile(File file) throws IOException {
		return ReadStream(new FileInputStream(file));
	}

	private byte[] ReadStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closes the input even when a read fails, which covers both the file and the
			// connection streams.
			in.close();
		}
		return out.toByteArray();
	}
}
