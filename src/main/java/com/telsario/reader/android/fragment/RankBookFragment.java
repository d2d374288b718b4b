/*
 * Shows one of two book rankings, popular or sell, in a swipe-to-refresh list. Each ranking is
 * backed by its own RankData, which caches loaded books and the page to fetch. The ranking radio
 * group sits inside the list header, so hiding the header while a ranking loads also hides the
 * switch. loadCurrentRank either shows a model's cached books or clears the list and requests its
 * page through RankRequest, and RankLoadCallback handles the response. showCachedIfReady requests
 * further pages while a model reports more. Loading starts when the pager marks the fragment
 * visible and the network is available.
 */
package com.telsario.reader.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.ReadListAdapter;
import com.telsario.reader.android.model.RankData;
import com.telsario.reader.android.model.RankType;
import com.telsario.reader.android.net.api.RankRequest;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.yidong.api.ApiUrls;

public class RankBookFragment extends Fragment implements
		OnRefreshListener {
	View footerView;
	View headerView;
	SwipeRefreshLayout swipeLayout;
	ReadListAdapter adapter;
	RadioGroup rankGroup;
	boolean loaded = false;
	TextView tipView;
	/**
	 * Both models are created in onCreateView, so any method using them needs the view to exist.
	 */
	RankData popularModel;
	RankData sellModel;
	Activity activity;
	ListView listView;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	private void refreshData() {
		loadCurrentRank();
	}

	/**
	 * 加载当前榜单数据
	 */
	final void loadCurrentRank() {
		// Both checks run in turn, but a radio group has only one checked id, so at most one
		// branch acts.
		if (rankGroup.getCheckedRadioButtonId() == R.id.popu) {

			// An empty model means nothing has been fetched yet: the code shows the loading tip,
			// clears the list and requests the model's current page.
			if (popularModel.getBooks().size() == 0) {
				headerView.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				tipView.setVisibility(View.VISIBLE);
				tipView.setText("加载中……");
				adapter.clear();
				loadRank(RankType.POPUL,
						popularModel.getPage());
			}else {
				adapter.setData(popularModel.getBooks());
			}
		}
		if (rankGroup.getCheckedRadioButtonId() == R.id.sell) {
			if (sellModel.getBooks().size() == 0) {
				
				tipView.setVisibility(View.VISIBLE);
				tipView.setText("加载中……");
				headerView.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				adapter.clear();
				loadRank(RankType.SELL, sellModel.getPage());
			}else {
				adapter.setData(sellModel.getBooks());
			}
		}

	}

	/**
	 * 加载不同的榜单
	 */
	public void loadRank(RankType v, int page) {
		// Requests ten books per page from the activity's base URL; the response goes to
		// RankLoadCallback.
		RankRequest.getInstance().loadRank(ApiUrls.getBaseUrl(activity), v, page, 10,
				new RankLoadCallback(this), activity);
	}

	/**
	 * Requests the next page of the checked ranking when its model reports more. Returns true when
	 * a request was sent, and false when neither ranking can load further.
	 */
	final boolean showCachedIfReady() {
		if (rankGroup.getCheckedRadioButtonId() == R.id.popu
				&& popularModel.hasMore()) {
			loadRank(popularModel.getType(), popularModel.getPage());
			return true;
		}

		if (rankGroup.getCheckedRadioButtonId() == R.id.sell
				&& sellModel.hasMore()) {
			loadRank(sellModel.getType(), sellModel.getPage());
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.online_new_layout, container,
				false);
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);

		swipeLayout.setColorScheme(R.color.refresh1, R.color.refresh2,
				R.color.refresh3, R.color.refresh4);

		tipView = (TextView) rootView.findViewById(R.id.tvLoading);
		tipView.setVisibility(View.VISIBLE);

		listView = (ListView) rootView.findViewById(R.id.pull_refresh_list);

		// Header and footer are added before setAdapter below, because older Android versions
		// reject header views added after the adapter is set.
		footerView = inflater.inflate(R.layout.layout_more, null);
		headerView = inflater.inflate(R.layout.pull_head2, null);
        headerView.findViewById(R.id.llRank).setVisibility(View.VISIBLE);
		rankGroup = (RadioGroup) headerView.findViewById(R.id.hRank);
        rankGroup.setVisibility(View.VISIBLE);
		popularModel = new RankData(RankType.POPUL);
		sellModel = new RankData(RankType.SELL);

		

		adapter = new ReadListAdapter(activity);
		rankGroup.setOnCheckedChangeListener(new RankCheckedChangeListener(this));

		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		// Both start hidden, and loadCurrentRank hides them again whenever it starts a fresh load.
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RankItemClickListener(this));
		listView.setOnScrollListener(new RankScrollListener(this));

		return rootView;
	}

	@Override
	public void onRefresh() {
		// Defers the reload by 500 ms through RankRefreshRunnable.
		swipeLayout.postDelayed(new RankRefreshRunnable(this), 500);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager may call this before onCreate or onCreateView, while activity or rootView is
		// still null, so loading waits until both exist. When offline, the tip shows the
		// no-network text instead.
		if (isVisibleToUser && activity != null && rootView != null) {
			if (AppUtils.isNetworkAvailable((Context) activity, false))
				refreshData();
			else
				tipView.setText(R.string.no_wifi_hint);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears loaded on every resume.
		loaded = false;
	}
}
