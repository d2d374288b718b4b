/*
 * Runs the personal-account screen, which shows a logged-in or logged-out header and forwards taps
 * on its menu rows to the base activity's actions. updateLoginState picks the header from the
 * application's nickname and user id, and each click handler uses the logged-in panel's visibility
 * as its record of login state. While the application has a countdown, a Timer fires a
 * PersonalTimerTask each second, and refreshUserName copies the countdown's time text into a
 * label. The timer starts in onCreate and onStart and stops in onStop. onStart also hands this
 * screen's PersonalHandler to the AccountManager singleton.
 */
package com.elmevia.hxzts.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.hxzts.base.BasePersonalActivity;
import com.elmevia.hxzts.data.AccountManager;
import com.telsario.reader.android.activity.HomeActivity;

import java.util.Hashtable;
import java.util.Timer;

/**
 * Listens for clicks and touches on its own views, so one onClick switch serves all the rows
 * registered in initViews.
 */
public class Personal extends BasePersonalActivity implements View.OnClickListener, View.OnTouchListener {

	static String TAG = Personal.class.getSimpleName();
	private TextView loginButton = null;
	private View clearCacheItem = null;
	private View logoutItem = null;
	private TextView userNameView = null;
	private View clearCacheRow = null;
	private View feedbackItem = null;
	private View aboutItem = null;
	private View shareItem = null;
	private View updateItem = null;
	private TextView nickNameView = null;
	private TextView accountView = null;
	private ImageView avatarView = null;
	private ImageButton editButton = null;
	private View loggedInPanel = null;
	private View loggedOutPanel = null;
	/**
	 * Null means no timer is running, and startTimer relies on this to avoid scheduling a second
	 * one.
	 */
	private Timer refreshTimer = null;
	Hashtable extraParams = null;
	long startTime = 0;
	long elapsedTime = 0;
	String userIdText = "";
	String userTokenText = "";

	TextView cacheSizeView = null;
	TextView versionView = null;

	/**
	 * Installed as AccountManager's handler in onStart, before super.onStart, so messages from
	 * account operations reach this instance.
	 */
	Handler handler = new PersonalHandler(this);

	/**
	 * Leaves the label untouched when the application has no countdown, so callers need not check
	 * for one.
	 */
	final void refreshUserName() {
		if (app.getCountdown() != null) {
			userNameView.setText(app.getCountdown().getTimeText());
		}
	}

	@SuppressLint("NewApi")
	private void initViews() {
		findViewById(2131297121).setOverScrollMode(View.OVER_SCROLL_NEVER);
		avatarView = (ImageView) findViewById(2131297194);
		loggedInPanel = findViewById(2131297197);
		loggedOutPanel = findViewById(2131297195);
		loginButton = (TextView) findViewById(2131297218);
		loginButton.setOnClickListener(this);
		findViewById(2131297193).setOnClickListener(this);
		accountView = (TextView) loggedInPanel.findViewById(2131297219);
		accountView.setOnClickListener(this);
		nickNameView = (TextView) loggedInPanel.findViewById(2131297220);
		editButton = (ImageButton) loggedInPanel.findViewById(2131297221);
		editButton.setOnClickListener(this);

		clearCacheItem = findViewById(2131297201);
		clearCacheItem.setOnClickListener(this);
		logoutItem = findViewById(2131297203);
		logoutItem.setOnClickListener(this);
		userNameView = (TextView) findViewById(2131297205);
		userNameView.setOnClickListener(this);
		clearCacheRow = findViewById(2131297207);
		clearCacheRow.setOnClickListener(this);
		feedbackItem = findViewById(2131297210);
		feedbackItem.setOnClickListener(this);
		aboutItem = findViewById(2131297212);
		aboutItem.setOnClickListener(this);

		shareItem = findViewById(2131297214);
		shareItem.setOnClickListener(this);
		updateItem = findViewById(2131297216);
		updateItem.setOnClickListener(this);

		cacheSizeView = (TextView) findViewById(2131297156);
		cacheSizeView.setVisibility(View.GONE);
		versionView = (TextView) findViewById(2131296381);
		versionView.setText(getVersionText());

		// cacheBadge is not declared here; it is shown only while the application's badge count is
		// nonzero.
		cacheBadge = (ImageView) findViewById(2131297198);
		if (app.getBadgeCount() != 0) {
			cacheBadge.setVisibility(View.VISIBLE);
		} else {
			cacheBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets the header to its logged-out look (login label, panel swap, default avatar) before
	 * letting the base class run onLoggedOut.
	 */
	@Override
	public void showLoggedOut() {
		loginButton.setText("登陆");
		loggedInPanel.setVisibility(View.GONE);
		loggedOutPanel.setVisibility(View.VISIBLE);
		avatarView.setImageResource(2130838096);
		onLoggedOut();
	}

	@Override
	public void onClick(View v) {

		// Several rows act on login state: the header row either starts login or opens the user
		// centre, and the login button does nothing once logged in.
		switch (v.getId()) {
		case 2131297193: {
			if (loggedInPanel.getVisibility() != View.VISIBLE) {
				login();
			} else {
				openUserCenter();
			}
		}
			break;
		case 2131297196:
			register();
			break;
		case 2131297201:
			openSettings(getApplicationContext());
			break;
		case 2131297203:
			exitApp();
			break;
		case 2131297207:
			// The clearingCache flag stops a second clear from starting while one is running; the
			// user gets a toast instead.
			if (!clearingCache) {
				clearCache();
			} else {
				showToast(this, "正在清空缓存。请勿重复操作。");
			}
			break;
		case 2131297210:
			openFeedback();
			break;
		case 2131297212: {
			// The about page opens only while the application is not busy, and the tap is
			// otherwise ignored without feedback.
			if (!app.isBusy()) {
				openAbout();
			}
		}
			break;
		case 2131297214:
			shareApp();
			break;
		case 2131297216:
			checkUpdate();
			break;
		case 2131297218:
			if (loggedInPanel.getVisibility() != View.VISIBLE) {
				login();
			}
			break;
		case 2131297219:
			editProfile();
			break;
		case 2131297221:
			editProfile();
			break;
		case 2131297471:
			HomeActivity.launch(this);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView; Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(2130903235);
		getWindow().setBackgroundDrawable(null);
		// Views must be looked up before updateLoginState and the timer touch them.
		initViews();
		updateLoginState();
		startTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		AccountManager.getInstance().handler = handler;
		super.onStart();
		startTimer();
	}

	@Override
	protected void onStop() {
		stopTimer();
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 手指按下屏幕
			((TextView) v).setTextColor(getResources().getColor(2131230866));
			break;
		case MotionEvent.ACTION_UP:
			((TextView) v).setTextColor(getResources().getColor(2131230859));

			switch (v.getId()) {

			default:
				break;
			}
			break;
		}
		return true;
	}

	/**
	 * Schedules the first tick after 10 ms and then one every 1000 ms. It does nothing when a
	 * timer already exists or when there is no countdown.
	 */
	public void startTimer() {
		if (refreshTimer != null) {
			return;
		}
		if (app.getCountdown() != null) {
			refreshTimer = new Timer();
			PersonalTimerTask task = new PersonalTimerTask(this);
			refreshTimer.schedule(task, 10, 1000);
		}

	}

	public void stopTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// The label is reset to zero even when no timer was running.
		userNameView.setText("00:00:00");
	}

	/**
	 * Needs both a nickname and a user id to show the logged-in panel. When the nickname is set
	 * but the user id is empty, neither branch runs and the panels keep their previous state.
	 */
	protected void updateLoginState() {
		if (TextUtils.isEmpty(app.nickName)) {
			loginButton.setText("登录");
			loggedInPanel.setVisibility(View.GONE);
			loggedOutPanel.setVisibility(View.VISIBLE);
			avatarView.setImageResource(2130838096);
		} else if (!TextUtils.isEmpty(app.getUserId())) {
			loggedInPanel.setVisibility(View.VISIBLE);
			loggedOutPanel.setVisibility(View.GONE);
			nickNameView.setText(app.nickName);
			accountView.setText(app.account);
			loginButton.setText("注销");
			avatarView.setImageResource(2130838017);
		}
	}

}
