package com.weibo.sdk.android;

/**
 * Stand-in for the Weibo SDK's access token (a plain stand-in for the Weibo sign-in service, not
 * the SDK): the token, a refresh token (the stand-in sign-in issues none) and the expiry time in
 * milliseconds.
 */
public class a_2 {
	private String a = "";
	private String b;
	private long c;

	public a_2() {
	}

	/** Token and lifetime as the sign-in reply gives them; the lifetime is in seconds from now. */
	public a_2(String token, String expiresIn) {
		this.a = token;
		this.c = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	/** Whether a token is set and has not expired (an expiry of 0 never expires). */
	public boolean a() {
		return a != null && a.length() > 0 && (c == 0 || System.currentTimeMillis() < c);
	}

	public void a(long expiresTime) {
		this.c = expiresTime;
	}

	public String b() {
		return a;
	}

	public String c() {
		return b;
	}

	public void c(String token) {
		this.a = token;
	}

	public long d() {
		return c;
	}
}
