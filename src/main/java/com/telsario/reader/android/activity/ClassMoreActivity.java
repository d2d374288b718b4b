/*
 * Shows two grids inside a scroll view, each with its own MoneyAdapter and item-click listener.
 * Both adapters are set up before loadData, which makes a single request through the shared
 * MoneyRequest. That request passes a ClassMoreResponseHandler built with this activity and the
 * result of the network check. Back key releases and a slide gesture both lead out of the screen
 * through handlers built with this activity.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.MoneyAdapter;
import com.telsario.reader.android.net.api.MoneyRequest;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.ChooseMoneyGridView;
import com.telsario.reader.android.widget.SildingFinishLayout;

import java.util.ArrayList;
import java.util.List;

public class ClassMoreActivity extends BaseActivity {
	private final static String TAG = ClassMoreActivity.class.getSimpleName();
	private ScrollView scrollView;
	private ChooseMoneyGridView leftGrid;
	private ChooseMoneyGridView rightGrid;
	Activity activity;
	MoneyAdapter leftAdapter;
	MoneyAdapter rightAdapter;
	/**
	 * Both item lists start empty; this class adds nothing to them.
	 */
	List leftItems = new ArrayList();
	List rightItems = new ArrayList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_classmore, true, false);
		tvTitle.setText(R.string.classmore);
		ivBack.setVisibility(View.VISIBLE);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		leftGrid = (ChooseMoneyGridView) findViewById(R.id.gridview1);
		rightGrid = (ChooseMoneyGridView) findViewById(R.id.gridview2);
		
		// The left and right grids each get their own adapter instance, so each can be filled
		// separately.
		leftAdapter = new MoneyAdapter(this);
		leftGrid.setAdapter(leftAdapter);
		leftGrid.setOnItemClickListener(new ClassMoreLeftItemClickListener(this));

		rightAdapter=new MoneyAdapter(this);
		rightGrid.setAdapter(rightAdapter);
		rightGrid.setOnItemClickListener(new ClassMoreRightItemClickListener(this));
		
		loadData();

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.pullLeftToFinish);
		mSildingFinishLayout
				.setOnSildingFinishListener(new ClassMoreSlideFinishListener(this));
	}
	
	private long lastTime = 0;
	@Override
	public boolean onKeyUp(int key_code, KeyEvent event) {
		switch (key_code) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		}
		return super.onKeyUp(key_code, event);
	}
	
	private void loadData() {
		MoneyRequest request = MoneyRequest.getInstance();
		// The network check's result is passed with the request instead of stopping it here.
		request.requestItems(new ClassMoreResponseHandler(this), AppUtils.checkNetwork(activity));
	}
}
