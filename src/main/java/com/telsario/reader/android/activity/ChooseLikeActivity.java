/*
 * Lets the user pick preferred categories from a grid. Stored choices live in the "chooselikes"
 * preferences: the whole map is handed to LikeAdapter. A network check runs first only when the
 * isSelected flag is false or absent. The list of choices is then requested through LikeApi, with
 * the network check's result passed along. An exit confirmation dialog is built up front but not
 * shown here. Back key releases and sliding are routed to their handlers.
 */
package com.telsario.reader.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.LikeAdapter;
import com.telsario.reader.android.net.api.LikeApi;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.util.StringUtils;
import com.telsario.reader.android.widget.SildingFinishLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseLikeActivity extends BaseActivity {

	private GridView gridView;
	public static String PREF_NAME = "chooselikes";

	private ImageView startButton = null;
	private AlertDialog exitDialog = null;
	SharedPreferences prefs;
	/** 适配器 */
	LikeAdapter likeAdapter;
	List likes = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_layout, true, false);
		prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The flag defaults to false, so a first launch with nothing stored triggers the network
		// check.
		Boolean isSelected = prefs.getBoolean("isSelected", false);
		if (!isSelected) {
			AppUtils.checkNetwork(this);
		}

		// Loading is shown before the list request is made and is not closed in this class.
		AppUtils.showLoading(this);

		ivRight.setVisibility(View.GONE);

		String title = getIntent().getStringExtra("Title");
		// A missing or empty "Title" extra falls back to the default title; two spaces are then
		// prefixed to whichever title is used.
		title = (StringUtils.isEmpty(title) ? "选您喜欢" : title);
		tvTitle.setText("  " + title);

		// Every stored key and value is passed, so the adapter sees the full set of saved choices.
		Map<String, ?> keys = prefs.getAll();

		likeAdapter = new LikeAdapter(this, keys);
		// Build.VERSION.SDK is the API level as a string, so it is parsed to an int here; a value
		// that is not a number would throw.
		likeAdapter.setSdkVersion(Integer.parseInt(Build.VERSION.SDK));

		gridView = (GridView) findViewById(R.id.gridchooseview);
		gridView.setAdapter(likeAdapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new LikeItemClickListener(this));

		startButton = (ImageView) findViewById(R.id.ivStartReader);
		startButton.setOnClickListener(new StartReadClickListener(this));
		// The dialog is created once, with a positive button that runs ChooseLikeExitListener and
		// a negative button with no listener.
		exitDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.exit_tip).setMessage(R.string.exit_msg)
				.setPositiveButton(R.string.ok, new ChooseLikeExitListener(this))
				.setNegativeButton(R.string.cancel, null).create();

		LikeApi.getInstance().requestLikes(new LikeListResponseHandler(this),
				AppUtils.checkNetwork(this));

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout
				.setOnSildingFinishListener(new ChooseLikeSlideFinishListener(this));
	}
	@Override
	public boolean onKeyUp(int key_code, KeyEvent event) {
		// Back runs onBack and then still passes the event to the superclass.
		switch (key_code) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		}
		return super.onKeyUp(key_code, event);
	}

}
