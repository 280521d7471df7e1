/*
 * Of these callbacks, b.a only ever calls a(Bundle).
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK's sign-in listener (a plain stand-in for the Weibo sign-in service,
 * not the SDK): completed with the reply values, cancelled, or failed.
 */
public interface g {
	void a(Bundle values);

	void a();

	void a(k error);

	void a(l failure);
}
