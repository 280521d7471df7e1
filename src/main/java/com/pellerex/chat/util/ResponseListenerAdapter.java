/*
 * Turns a raw reply into one ApiCallback call: empty gives onEmpty, code "success" gives onSuccess
 * with the raw text, and any other code gives onFailure with message or "". Unparsable JSON, or a
 * missing code, gives onNetworkError.
 */
package com.pellerex.chat.util;

import com.pellerex.chat.net.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 解析返回数据
 */
final class ResponseListenerAdapter implements ResponseListener {

	private final ApiCallback callback;

	ResponseListenerAdapter(ApiCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onResponse(String response) {
		Logger.debug("apiclient", "request back=====" + response);
		try {
			if (Utils.isNotEmpty(response)) {
				JSONObject jObject = new JSONObject(response);
				// getString throws when code is absent, so a reply such as {"message":"x"} ends in
				// onNetworkError.
				String code = jObject.getString("code");
				
				String str = JsonUtils.getString(jObject, "message", "");
				if (callback != null) {
					if ("success".equals(code)) {
						callback.onSuccess(response);
					} else {
						callback.onFailure(str);
					}
				}
			} else {
				if (callback != null) {
					callback.onEmpty();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onNetworkError();
			}
		}

	}

}
