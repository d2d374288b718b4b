/*
 * Shows three grids, each with its own MoneyAdapter and click listener, all filled from one
 * MoneyRequest load whose CategoryCallback gets this fragment. Loading starts in onCreateView when
 * online. It runs again whenever the tab becomes visible while firstItems is still empty, so a
 * load skipped offline is retried later.
 */
package com.telsario.reader.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.MoneyAdapter;
import com.telsario.reader.android.net.api.MoneyRequest;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.ChooseMoneyGridView;

import java.util.ArrayList;
import java.util.List;

public class CategoryBookFragment extends Fragment {
	private final static String tag = CategoryBookFragment.class
			.getSimpleName();
	private View rootView;
	private ChooseMoneyGridView firstGrid;
	private ChooseMoneyGridView secondGrid;
	private ChooseMoneyGridView thirdGrid;
	MoneyAdapter firstAdapter;
	MoneyAdapter secondAdapter;
	MoneyAdapter thirdAdapter;
	Activity activity;
	TextView tipView;
	List firstItems = new ArrayList();
	List secondItems = new ArrayList();
	List thirdItems = new ArrayList();
	/**
	 * Last value passed to setUserVisibleHint.
	 */
	boolean visible = false;
	private long lastLoadTime = 0L;

	/**
	 * Shows the indicator and loading text before the request. Nothing here hides them again.
	 */
	private void loadCategories() {
		AppUtils.showLoading(activity);
		tipView.setText("加载中……");
		MoneyRequest.getInstance().load(
				new CategoryCallback(this),
				AppUtils.hasNetwork(activity));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_classmore, container, false);
		tipView = (TextView) rootView.findViewById(R.id.tvLoading);
		tipView.setVisibility(View.VISIBLE);
		firstGrid = (ChooseMoneyGridView) rootView.findViewById(R.id.gridview1);
		secondGrid = (ChooseMoneyGridView) rootView
				.findViewById(R.id.gridview2);
		thirdGrid = (ChooseMoneyGridView) rootView.findViewById(R.id.gridview3);

		firstAdapter = new MoneyAdapter(activity);
		firstGrid.setAdapter(firstAdapter);
		firstGrid.setOnItemClickListener(new FirstGridItemListener(this));
		secondAdapter = new MoneyAdapter(activity);
		secondGrid.setAdapter(secondAdapter);
		secondGrid.setOnItemClickListener(new SecondGridItemListener(this));
		thirdAdapter = new MoneyAdapter(activity);
		thirdGrid.setAdapter(thirdAdapter);
		thirdGrid.setOnItemClickListener(new ThirdGridItemListener(this));

		// Offline, nothing is requested here, and the tip keeps its layout text until
		// setUserVisibleHint shows the no-wifi hint.
		if (AppUtils.isNetworkAvailable(activity, false)) {
			loadCategories();
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visible = isVisibleToUser;
		if (isVisibleToUser) {
			// An empty firstItems means nothing has loaded yet. Online, it loads; offline, it
			// shows the hint. With items present, neither branch runs.
			if (AppUtils.isNetworkAvailable(activity, false) && firstItems.size() == 0) {
				loadCategories();
			} else if (!AppUtils.isNetworkAvailable(activity, false)
					&& firstItems.size() == 0) {
				tipView.setVisibility(View.VISIBLE);
				tipView.setText(R.string.no_wifi_hint);
			}
		}
	}
}
