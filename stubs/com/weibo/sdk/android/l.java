package com.weibo.sdk.android;

/**
 * Stand-in for the Weibo SDK's sign-in dialog error (a plain stand-in for the Weibo sign-in
 * service, not the SDK).
 */
public class l extends Exception {
}
