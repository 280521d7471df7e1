/*
 * Holds process-wide state for the app. Its onCreate registers the singleton, stores the screen
 * metrics and the device and channel identifiers in static fields, opens the private "xxsdchat"
 * preferences file and initialises AppConfig. The typed get and put methods wrap that file, and
 * each put commits at once. clearUserData wipes the file but keeps the push token, the nickname
 * and the example flag. getInstance and every preference method depend on onCreate having run,
 * because instance and prefs stay null until it does.
 */
package com.pellerex.chat;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pellerex.chat.util.AppConfig;
import com.pellerex.chat.util.DeviceInfo;
import com.pellerex.chat.util.StringUtils;

public class ChatApplication extends Application {

	public static float density;
	public static int screenWidth;
	public static int screenHeight;
	public static String deviceId;
	public static String deviceInfo;
	public static String platform = "android";
	private static ChatApplication instance;
	public static final int colorGray = Color.rgb(51, 51, 51);
	public static final int colorRed = Color.rgb(196, 27, 26);
	public static final int colorYellow = Color.rgb(255, 194, 0);
	public static final int colorWhite = Color.rgb(255, 255, 255);
	public static String appChannel;

	private SharedPreferences prefs;
	public static String screenSize;
	private int selectedIndex = -1;
	public double latitude = 0;
	public double longitude = 0;
	public String location = "";

	public static ChatApplication getInstance() {
		return instance;
	}

	public final int getIntPreference(String key) {
		// A missing key yields 6, not the usual 0.
		return this.prefs.getInt(key, 6);
	}

	public final String getStringPreference(String key, String defaultValue) {
		return this.prefs.getString(key, defaultValue);
	}

	public final void putIntPreference(String key, int value) {
		this.prefs.edit().putInt(key, value).commit();
	}

	public final void putBooleanPreference(String key, boolean value) {
		this.prefs.edit().putBoolean(key, value).commit();
	}

	public final void clearUserData() {
		// These three values are read before the clear because clear erases them.
		String pushToken = getStringPreference("com.pellerex.chat.pushtoken", null);
		String nickname = getStringPreference("com.pellerex.chat.nickname", "");
		boolean example = getBooleanPreference("com.pellerex.chat.example");
		this.prefs.edit().clear().commit();
		// A missing push token or a nickname rejected by isNotEmpty is not written back. The
		// example flag is always rewritten, and it becomes false if it was absent.
		if (pushToken != null) {
			putStringPreference("com.pellerex.chat.pushtoken", pushToken);
		}
		if (StringUtils.isNotEmpty(nickname)) {
			putStringPreference("com.pellerex.chat.nickname", nickname);
		}
		putBooleanPreference("com.pellerex.chat.example", example);
	}

	public final void putStringPreference(String key, String value) {
		this.prefs.edit().putString(key, value).commit();
	}
	
	public final boolean getBooleanPreference(String key) {
		return this.prefs.getBoolean(key, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		// This is set before anything else, so any later call to getInstance finds it.
		ChatApplication.instance = this;
		Display display = ((WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// scaledDensity includes the user's font-size setting, so it can differ from the plain
		// display density.
		density = dm.scaledDensity;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// For example, a 1080 by 1920 pixel display gives "1080x1920".
		screenSize = screenWidth + "x" + screenHeight;
		this.prefs = getApplicationContext().getSharedPreferences("xxsdchat", Context.MODE_PRIVATE);
		deviceId = StringUtils.getDeviceId(getApplicationContext());
		// The new object is not kept; deviceInfo is then taken from the static DeviceInfo.getId.
		new DeviceInfo(getApplicationContext());
		deviceInfo = DeviceInfo.getId().toString();
		appChannel = StringUtils.getChannel(getApplicationContext());
		AppConfig.init(getApplicationContext());
	}
}
