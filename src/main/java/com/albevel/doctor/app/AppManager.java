/*
 * Application object that publishes itself as a process-wide instance, builds the IM socket and
 * starts push and crash reporting at startup, and caches the signed-in user's token, account,
 * phone and id. Each getter returns its field and reads it from UserPrefs when the field is empty
 * (or 0 for the id). Each setter writes both the field and UserPrefs, so the two stay in step.
 */
package com.albevel.doctor.app;

import io.socket.client.IO;
import io.socket.client.Socket;

import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.Bugly;
import com.albevel.doctor.prefs.UserPrefs;

import java.net.URISyntaxException;

public final class AppManager extends BaseApplication {

	private static AppManager instance;

	private String token;
	private String account;
	private String phone;
	private int userId;
	private float scale = 0;
	private Thread mainThread;
	private Socket imSocket;

	public static AppManager getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainThread = Looper.getMainLooper().getThread();
		// 初始化Socket
		try {
			IO.Options options = new IO.Options();
			options.transports = new String[]{"websocket"};
			// The socket uses the websocket transport only and is built here but never connected.
			// If the URL fails to parse, imSocket stays null and getImSocket returns null.
			imSocket = IO.socket(AppConfig.imUrl, options);
		} catch (URISyntaxException exception) {
			exception.printStackTrace();
		}

		JPushInterface.setDebugMode(AppConfig.debugMode);
		JPushInterface.init(this);

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			builder.detectFileUriExposure();
		}
		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", AppConfig.debugMode);
	}

	public String getToken() {
		// Null and empty both count as unset, so an empty stored token is re-read from UserPrefs
		// on every call.
		if (TextUtils.isEmpty(token)) {
			token = new UserPrefs(this).getToken();
		}
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		new UserPrefs(this).setToken(token);
	}

	public void setUserId(int userId) {

		this.userId = userId;
		new UserPrefs(this).setUid(userId);
	}

	public String getAccount() {
		if (TextUtils.isEmpty(account)) {
			account = new UserPrefs(this).getName();
		}
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
		new UserPrefs(this).setName(account);
	}

	/**
	 * The phone lives in UserPrefs' phone entry; setPhone writes the same entry, so both sides
	 * must change together.
	 */
	public String getPhone() {
		if (TextUtils.isEmpty(phone)) {
			phone = new UserPrefs(this).getPhone();
		}
		return phone;
	}

	/**
	 * 0 counts as unset, so a stored id of 0 is re-read from UserPrefs on every call.
	 */
	public int getUserId() {
		if (userId == 0) {
			userId = new UserPrefs(this).getUid();
		}
		return userId;
	}


	/**
	 * 设置手机号
	 *
	 * @param phone
	 */
	public void setPhone(String phone) {
		this.phone = phone;
		new UserPrefs(this).setPhone(phone);
	}

	public Socket getImSocket() {
		return imSocket;
	}
}
