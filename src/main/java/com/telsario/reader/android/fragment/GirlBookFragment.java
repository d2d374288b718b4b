/*
 * Shows a swipe-to-refresh list of girl-category books taken from the shared BookCache. Nothing
 * loads until the tab becomes visible with a network. Cached books are then copied into the
 * adapter at once; otherwise BookCache loads with GirlBookCallback. A swipe posts
 * GirlBookRefreshTask after half a second.
 */
package com.telsario.reader.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.BookListAdapter;
import com.telsario.reader.android.net.api.BookCache;
import com.telsario.reader.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GirlBookFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	SwipeRefreshLayout swipeLayout;
	private View rootView;
	TextView tipView;
	private ListView listView;
	private View headerView;
	Activity activity;
	BookListAdapter adapter;
	List books = new ArrayList();
	int page = 0;
	int loadedCount = 0;
	Handler handler = new GirlBookHandler(this);

	/**
	 * The tip and indicator are shown first. The cached branch hides them immediately, while the
	 * network branch leaves them showing.
	 */
	final void loadBooks() {
		tipView.setVisibility(View.VISIBLE);
		tipView.setText("加载中……");
		AppUtils.showLoading(activity);
		if (BookCache.getInstance().girlBooks.size() == 0) {
			BookCache.getInstance().load(
					new GirlBookCallback(this),
					AppUtils.hasNetwork(activity));
		} else {
			AppUtils.hideLoading();
			fillBooks(BookCache.getInstance().girlBooks, books);
			tipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies only when the destination is still empty, so a second call can't duplicate books. A
	 * null source or a filled list leaves the adapter unchanged.
	 */
	final void fillBooks(List totalInfos, List books2) {
		if (totalInfos != null && books2.size() == 0) {
			books2.clear();
			books2.addAll(totalInfos);
			adapter.setBooks(books2);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
		// Logs at error level with the "MAREN" tag on every create, and onCreateView does the
		// same.
		Log.e("MAREN", "Girl-onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("MAREN", "Girl-onCreateView");
		rootView = inflater.inflate(R.layout.online_new_layout,
				container, false);
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.refresh1, R.color.refresh2,
				R.color.refresh3, R.color.refresh4);
		tipView = (TextView) rootView.findViewById(R.id.tvLoading);
		tipView.setVisibility(View.VISIBLE);
		listView =  (ListView) rootView.findViewById(R.id.pull_refresh_list);
		adapter = new BookListAdapter(activity);
		adapter.setHandler(handler);
		headerView = inflater.inflate(R.layout.pull_head, null);
		// Hides the hRec part of the pull header. The header is still added before setAdapter.
		View headView = headerView.findViewById(R.id.hRec);
		headView.setVisibility(View.GONE);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onRefresh() {
		// Runs the refresh task 500 ms later on the layout's UI thread.
		swipeLayout.postDelayed(new GirlBookRefreshTask(this), 500);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Loads only when shown, online and still empty. Offline, it shows the no-wifi hint
		// regardless of the list's contents.
		if (isVisibleToUser) {
			if (AppUtils.isNetworkAvailable(activity, false)) {
				if (books.size() == 0) {
					loadBooks();
				}
			} else {
				tipView.setText(R.string.no_wifi_hint);
			}
		}
	}

}
