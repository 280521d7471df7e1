/*
 * Implemented by each screen's request callback; HttpCallback extends it so its implementers write
 * onError instead of onNetworkError.
 */
package com.pellerex.chat.util;

/**
 * 服务器请求回调：onStart 在发送前，onSuccess 收到 code 为 success 的原始回复，onFailure 收到其他
 * code 的 message 文本，onNetworkError 在网络错误、非 2xx 或无法解析的回复时。
 */
public interface ApiCallback {
	void onStart();

	void onSuccess(String response);

	void onFailure(String message);

	void onNetworkError();

	/** An empty reply counts as a network error. */
	default void onEmpty() {
		onNetworkError();
	}
}
