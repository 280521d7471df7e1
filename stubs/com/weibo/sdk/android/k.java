package com.weibo.sdk.android;

/**
 * Stand-in for the Weibo SDK's sign-in exception (a plain stand-in for the Weibo sign-in service,
 * not the SDK).
 */
public class k extends Exception {
}
