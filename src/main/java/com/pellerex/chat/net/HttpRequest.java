/*
 * Callers configure an instance fully before execute. addParam, setEntity and the listener setters
 * write fields that run reads on the worker thread and handleMessage reads later on the main
 * thread, so all of them should be set before execute is called. A set entity replaces the form
 * fields entirely.
 */
package com.pellerex.chat.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pellerex.chat.util.ApiCallback;
import com.pellerex.chat.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;

/**
 * 一次 POST 请求：execute 在工作线程中发送表单参数或 multipart 实体，并在主线程中把回复交给
 * ResponseListener，把错误交给 ErrorListener。
 */
public class HttpRequest implements Runnable, Handler.Callback {
	private final String url;
	private final StringBuilder params = new StringBuilder();
	private HttpEntity entity;
	private ErrorListener errorListener;
	private ResponseListener responseListener;

	private HttpRequest(String url) {
		this.url = url;
	}

	public static HttpRequest create(Context context, String url) {
		return new HttpRequest(url);
	}

	/**
	 * Each pair is URL-encoded as UTF-8 and joined with '&'; addParam("a", "x y") then
	 * addParam("b", "1") gives "a=x+y&b=1".
	 */
	public HttpRequest addParam(String name, String value) {
		try {
			if (params.length() > 0) {
				params.append('&');
			}
			params.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return this;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	/** Not kept: the listeners report the result. */
	public void setCallback(ApiCallback callback) {
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	/** Sends the request on a worker thread. */
	public void execute() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		Object result;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			if (entity != null) {
				// A multipart entity carries its own boundary in its content type, so the header
				// must come from the entity.
				connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			} else {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			}
			OutputStream out = connection.getOutputStream();
			if (entity != null) {
				entity.writeTo(out);
			} else {
				out.write(params.toString().getBytes("UTF-8"));
			}
			out.close();
			int status = connection.getResponseCode();
			// Integer division keeps only the hundreds digit: 200 and 204 pass, while 302 and 404
			// become an IOException and reach the error listener.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " " + url);
			}
			result = new String(StringUtils.readStream(connection.getInputStream()), "UTF-8");
			connection.disconnect();
		} catch (IOException e) {
			result = e;
		}
		// The new Handler is bound to the main looper with this as its callback, so handleMessage
		// runs on the UI thread whatever thread ran the request.
		new Handler(Looper.getMainLooper(), this).obtainMessage(0, result).sendToTarget();
	}

	/** Runs on the main thread with the reply text or the exception. */
	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is either the reply String or the caught IOException; if the matching listener
		// is not set, that outcome is dropped.
		if (msg.obj instanceof Exception) {
			if (errorListener != null) {
				errorListener.onError((Exception) msg.obj);
			}
		} else if (responseListener != null) {
			responseListener.onResponse((String) msg.obj);
		}
		return true;
	}
}
