/*
 * Keeps a token with an absolute expiry in milliseconds, which a() checks against the current
 * time.
 */
package com.weibo.sdk.android;

/**
 * Stand-in for the Weibo SDK's access token (a plain stand-in for the Weibo sign-in service, not
 * the SDK): the token, a refresh token (the stand-in sign-in issues none) and the expiry time in
 * milliseconds.
 */
public class a_2 {
	private String token = "";
	private String refreshToken;
	private long expiresTime;

	public a_2() {
	}

	/** Token and lifetime as the sign-in reply gives them; the lifetime is in seconds from now. */
	public a_2(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	/** Whether a token is set and has not expired (an expiry of 0 never expires). */
	public boolean a() {
		return token != null && token.length() > 0 && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public void a(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String b() {
		return token;
	}

	public String c() {
		return refreshToken;
	}

	public void c(String token) {
		this.token = token;
	}

	public long d() {
		return expiresTime;
	}
}
