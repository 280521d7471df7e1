/*
 * Builds one JSON request body per server action and passes it to the private post helper, which
 * wraps it in an HttpRequest and starts it. Most bodies begin with the signed-in uid and
 * usertoken, read from ChatApplication preferences and defaulting to empty strings. They end with
 * the app version name and a source of "1"; login, register and forgetPassword send no stored
 * credentials. The caller's ApiCallback goes to both listener adapters, so replies and errors
 * return through it. A JSONException while building a body is only printed and no request starts,
 * and the static currentRequest always holds the last request issued.
 */
package com.pellerex.chat.util;

import android.content.Context;

import com.pellerex.chat.ChatApplication;
import com.pellerex.chat.net.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器请求处理
 *
 */
public final class ApiClient {
	// 当前的请求
	private static HttpRequest currentRequest = null;

	/**
	 * 发送消息
	 * @param context
	 * @param toUids
	 * @param content
	 * @param parentId
	 * @param callback
	 */
	public static void sendMessage(Context context, int toUids, int parentId, String content, ApiCallback callback){
		// The keys album, seconds and type get fixed values here (0, 10 and 2), while
		// uploadImageMessage takes them from its caller and posts to the same sc-send URL; touids
		// is a number here but a string there.
		try {
			JSONObject jObject = new JSONObject();
			// A missing uid or usertoken preference falls back to an empty string, so the request
			// is still sent, just with empty credentials.
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("touids", toUids);
			jObject.put("content", content);
			jObject.put("album", 0);
			jObject.put("seconds", 10);
			jObject.put("type", 2);
			jObject.put("parentid", parentId);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			// A null entity makes post send the serialized body as the single form parameter named
			// json.
			post(context, "https://api.messenger.example/!sc-send", jObject.toString(), callback, null);
		} catch (JSONException e) {
			// Reached only when a put fails; post is then never called, so the callback gets
			// neither onStart nor any result.
			e.printStackTrace();
		}
	}

	/**
	 * 回复条目
	 * @param context
	 * @param toUid
	 * @param itemId
	 * @param reply
	 */
	public static void replyItem(Context context, int toUid, int itemId, String reply) {
		// No callback is taken, so post runs with null and both adapters drop the reply or error;
		// status is fixed at 1 and snapnum goes as an empty string.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("touid", toUid);
			jObject.put("itemid", itemId);
			jObject.put("status", 1);
			jObject.put("snapnum", "");
			jObject.put("reply", reply);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-item", jObject.toString(), null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 认证第三方
	 * @param context
	 */
	public static void bindThirdParty(Context context, String thirdUniqueId, String thirdToken, String thirdRefreshToken, ApiCallback callback) {
		// The third-party credentials go in a nested object under the key third, beside the usual
		// top-level uid, token, version and source, with third_source fixed at "1".
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			JSONObject third = new JSONObject();
			third.put("third_source", "1");
			third.put("third_uqinueid", thirdUniqueId);
			third.put("third_token", thirdToken);
			third.put("third_refresh_token", thirdRefreshToken);
			jObject.put("third", third);
			post(context, "https://api.messenger.example/!sc-bind", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销删除令牌
	 * @param context
	 */
	public static void logout(Context context) {
		// Sends the current token without a callback, so the outcome is not reported; nothing here
		// clears the stored uid or token.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-logout", jObject.toString(), null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除消息条目
	 * @param context
	 */
	public static void clearItem(Context context, String itemId, ApiCallback callback) {
		// itemId is sent as the given string, whereas replyItem sends its item id as a number.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("itemid", itemId);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-clear", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量添加通讯录
	 * @param context
	 * @param contact
	 * @param callback
	 */
	public static void uploadContacts(Context context, ArrayList<HashMap<String, String>> contact, ApiCallback callback){
		// The whole contact list goes in one request as the mobiles array built by
		// toMobileJsonArray.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("mobiles", toMobileJsonArray(contact));
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-pairs", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies each contact map's cid to id and tel to m, keeping list order; for example [{cid=7,
	 * tel=555}] becomes [{"id":"7","m":"555"}]. An empty list yields an empty array. A
	 * JSONException stops the loop, and the entries added so far are returned. A null list throws
	 * NullPointerException, which none of the catch blocks here handle.
	 */
	private static JSONArray toMobileJsonArray(ArrayList<HashMap<String, String>> contact){
		JSONArray jArray = new JSONArray();
		try {
			for (int i = 0; i < contact.size(); i++) {
				JSONObject jObject = new JSONObject();
				jObject.put("id", contact.get(i).get("cid"));
				jObject.put("m", contact.get(i).get("tel"));
				jArray.put(jObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jArray;
	}

	/**
	 * 加好友
	 * @param context
	 * @param nickname
	 * @param bakname
	 * @param comeFrom
	 * @param callback
	 */
	public static void addFriend(Context context, String nickname, String bakname, String comeFrom, ApiCallback callback){
		// Several friend actions share this one URL and are told apart by act: add here, then
		// addpao, bakname, block, unblock, list, delete and deletepao in the methods below.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("act", "add");
			jObject.put("nickname", nickname);
			jObject.put("comefrom", comeFrom);
			jObject.put("bakname", bakname);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-friend", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加好友引导
	 * @param context
	 * @param fuid
	 * @param callback
	 */
	public static void addToPao(Context context, int fuid, ApiCallback callback) {
		// comefrom is fixed at the number 6 here, while addFriend takes it as a string from its
		// caller.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("fuid", fuid);
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("act", "addpao");
			jObject.put("comefrom", 6);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-friend", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取消息
	 * @param context
	 * @param callback
	 */
	public static void getMessages(Context context, ApiCallback callback){
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			// lastid is the stored lastmessageid, or "0" when none is stored; this class only
			// reads that preference and never writes it.
			jObject.put("lastid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.lastmessageid", "0"));
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-message", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取漂流瓶消息
	 * @param context
	 * @param callback
	 */
	public static void getBottleMessages(Context context, ApiCallback callback){
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			// Unlike getMessages, lastid is always "0" here rather than the stored message id.
			jObject.put("lastid", "0");
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-bottlemessage", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更改好友备注
	 * @param context
	 * @param fuid
	 * @param bakname
	 * @param callback
	 */
	public static void renameFriend(Context context, int fuid, String bakname, ApiCallback callback){
		// Only act, bakname and fuid separate this body from the other friend requests.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("act", "bakname");
			jObject.put("bakname", bakname);
			jObject.put("fuid", fuid);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-friend", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 屏蔽好友
	 * @param context
	 * @param fuid
	 * @param callback
	 */
	public static void blockFriend(Context context, int fuid, ApiCallback callback){
		// block and unblock build identical bodies except for the act value.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("act", "block");
			jObject.put("fuid", fuid);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-friend", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消屏蔽好友
	 * @param context
	 * @param fuid
	 * @param callback
	 */
	public static void unblockFriend(Context context, int fuid, ApiCallback callback){
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("act", "unblock");
			jObject.put("fuid", fuid);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-friend", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取好友列表
	 * @param context
	 * @param callback
	 */
	public static void getFriendList(Context context, ApiCallback callback){
		// Only act list is sent, with no fuid.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("act", "list");
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-friend", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除好友
	 * @param context
	 * @param fuid
	 * @param callback
	 */
	public static void deleteFriend(Context context, int fuid, ApiCallback callback){
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("act", "delete");
			jObject.put("fuid", fuid);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-friend", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除泡泡好友
	 * @param context
	 * @param callback
	 */
	public static void deletePao(Context context, ApiCallback callback){
		// No fuid is sent here, unlike deleteFriend.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("act", "deletepao");
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-friend", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行用户登陆操作
	 * @param context
	 * @param nickname
	 * @param password
	 * @param callback
	 */
	public static void login(Context context, String nickname, String password, ApiCallback callback) {
		// Only nickname and password identify the user here; no stored uid or token is included,
		// and the password goes in the JSON body as given.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("nickname", nickname);
			jObject.put("password", password);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-login", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 条目状态信息查询
	 * @param context
	 * @param callback
	 */
	public static void getMessageStatus(Context context, ApiCallback callback) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			// time comes from the stored messagestatelastupdate preference and is an empty string
			// when none is stored.
			jObject.put("time", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.messagestatelastupdate", ""));
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-status", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户注册操作，指定使用邮箱为唯一识别身份
	 * @param context
	 * @param email
	 * @param password
	 * @param callback
	 */
	public static void register(Context context, String email, String password, ApiCallback callback) {
		// Sends no uid or token and instead collects device details from ChatApplication and
		// Utils; sex is always 0, and noticetoken falls back to "0" when no push token is stored.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("email", email);
			jObject.put("password", password);
			jObject.put("sex", 0);
			jObject.put("source", "1");
			jObject.put("imei", ChatApplication.deviceId);
			jObject.put("macaddr", ChatApplication.appChannel);
			jObject.put("noticetoken", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.pushtoken", "0"));
			jObject.put("mobiletype", Utils.getMobileType());
			jObject.put("resolution", ChatApplication.screenSize);
			jObject.put("os", Utils.getOsVersion());
			jObject.put("operators", Utils.getOperator(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("network", Utils.getNetworkType(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			post(context, "https://api.messenger.example/!sc-register2", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交手机号
	 * @param context
	 * @param mobile
	 * @param callback
	 */
	public static void checkMobile(Context context, String mobile, ApiCallback callback) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("mobile", mobile);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-mobile", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新通知令牌
	 * @param context
	 * @param token
	 */
	public static void updateNoticeToken(Context context, String token) {
		// This body has no source key, unlike the other calls, and without a callback any result
		// is dropped.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("noticetoken", token);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			post(context, "https://api.messenger.example/!sc-token", jObject.toString(), null, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送图片消息
	 * @param context
	 * @param toUids
	 * @param album
	 * @param seconds
	 * @param type
	 * @param callback
	 */
	public static void uploadImageMessage(Context context, String toUids, int album, int seconds, int type, ApiCallback callback) {
		// Sends the image as multipart data: a file part named file plus a text part named json
		// holding the usual message body, and passes a null json string so post adds no form
		// parameter.
		try {
			MultipartBuilder multipartBuilder = new MultipartBuilder(new MultipartBoundaryProvider());
			Charset charset = Charset.forName("UTF-8");
			// Only the fixed temp file in AppConfig.imageDir is uploaded; if it does not exist the
			// method returns without calling post, so the callback gets no onStart or result.
			File file = new File(AppConfig.imageDir + "/" + "temp");
			if (file.exists()) {
				// The upload filename is the file name with the current milliseconds appended, so
				// repeated uploads of the same temp file carry different names, e.g. temp plus
				// 12345 gives temp12345.
				multipartBuilder.addPart("file", new FileBody(file, file.getName() + System.currentTimeMillis(), "image/jpeg", "UTF-8"));// 发送文件部分，字段名为file
				// 要上传的参数部分
				JSONObject jObject = new JSONObject();
				jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
				jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
				jObject.put("touids", toUids);
				jObject.put("content", "");
				jObject.put("album", album);
				jObject.put("seconds", seconds);
				jObject.put("type", type);
				// parentid is sent as the string "0" here, while sendMessage sends its parentId as
				// a number.
				jObject.put("parentid", "0");
				jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
				jObject.put("source", "1");
				multipartBuilder.addPart("json", new StringBody(jObject.toString(), charset));
				post(context, "https://api.messenger.example/!sc-send", null, callback, multipartBuilder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新昵称和性别
	 * @param context
	 * @param nickname
	 * @param sex
	 * @param callback
	 */
	public static void updateNickname(Context context, String nickname, int sex, ApiCallback callback) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("uid", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.uid", ""));
			jObject.put("token", ChatApplication.getInstance().getStringPreference("com.pellerex.chat.usertoken", ""));
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			jObject.put("nickname", nickname);
			jObject.put("sex", sex);
			post(context, "https://api.messenger.example/!sc-nickname", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 忘记密码，需要验证邮箱
	 * @param context
	 * @param email
	 * @param callback
	 */
	public static void forgetPassword(Context context, String email, ApiCallback callback) {
		// Only the email is sent, with no stored credentials.
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("email", email);
			jObject.put("version", Utils.getVersionName(ChatApplication.getInstance().getApplicationContext()));
			jObject.put("source", "1");
			post(context, "https://api.messenger.example/!sc-forgetpass", jObject.toString(), callback, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * onStart fires first, before the request exists. The new request then replaces any earlier
	 * one in currentRequest. The body travels as the form parameter json when the string is
	 * non-empty, and as the given entity when one is passed.
	 */
	private static void post(Context context, String url, String json, ApiCallback callback, MultipartEntity entity) {
		if (callback != null) {
			callback.onStart();
		}
		currentRequest = HttpRequest.create(context, url);
		// Skipping a null or empty json lets multipart uploads carry their JSON only as a part.
		if (Utils.isNotEmpty(json)) {
			currentRequest.addParam("json", json); 
		}
		if (entity != null) {
			currentRequest.setEntity(entity);
		}
		// The same callback, possibly null, goes to the request and to both adapters, and each
		// adapter checks for null before calling it.
		currentRequest.setCallback(callback);
		currentRequest.setErrorListener(new ErrorListenerAdapter(callback));
		currentRequest.setResponseListener(new ResponseListenerAdapter(callback));
		currentRequest.execute();
	}

}
