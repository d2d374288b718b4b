/*
 * Shows recommended books in a swipe-to-refresh list, filling it either from a network request or
 * from the shared BookListLoader cache. refresh starts a request only while books is null. It then
 * shows the items already held, or fills them from the cache, loading that cache first if it is
 * empty. fillBooks fills only an empty target list, so the first source to deliver wins and later
 * results are ignored. firstLoad keeps setUserVisibleHint from loading before onCreateView has
 * created the views it touches.
 */
package com.telsario.reader.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.adapter.RecommendAdapter;
import com.telsario.reader.android.net.api.BookListLoader;
import com.telsario.reader.android.net.api.HttpRequest;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.yidong.api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class RecommendBookFragment extends Fragment implements
		OnRefreshListener {
	private ListView listView;
	private View rootView;
	SwipeRefreshLayout swipeLayout;
	View headerView;
	RecommendAdapter adapter;
	Activity activity;
	ArrayList books;
	TextView tipView;
	private boolean firstLoad = true;
	int page = 0;
	int pageCount = 0;
	/**
	 * Books shown by the adapter; fillBooks fills this list once, and it is kept across later
	 * refreshes.
	 */
	List items = new ArrayList();

	final void refresh() {
		loadBooks();
		if (items.size() == 0) {
			loadFromCache();
		} else {
			adapter.setData(items);
		}
	}

	/**
	 * Copies lst into l and shows it only when lst is non-null and l is empty: with an empty items
	 * list and a 12-book source, items becomes those 12 books and the adapter shows them.
	 */
	final void fillBooks(List lst, List l) {
		if (lst == null)
			return;
		if (l.size() != 0)
			return;
		l.clear();
		l.addAll(lst);
		adapter.setData(l);
	}

	/**
	 * Passed to the adapter in onCreateView so that the adapter can post back to this fragment.
	 */
	Handler handler = new RecommendHandler(this);

	final void loadBooks() {
		// Requests only while books is null; once books is set, later refreshes skip the network
		// call.
		if (books == null) {
			tipView.setVisibility(View.VISIBLE);
			tipView.setText("加载中……");
			AppUtils.showProgress(activity);
			// The response to request type 7 goes to RecommendLoadCallback.
			new HttpRequest().request(ApiUrls.getBaseUrl(activity),
					7, new RecommendLoadCallback(this), activity);
		}
	}

	View.OnClickListener clickListener = new RecommendClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	private void loadFromCache() {
		// With an empty cache, the loader fetches the books and reports to RecommendListCallback,
		// and it is told whether the network is available. Otherwise the cached books fill items
		// at once and the loading tip is hidden.
		if (BookListLoader.getInstance().books.size() == 0)
			BookListLoader.getInstance().load(new RecommendListCallback(this),
					AppUtils.isNetworkAvailable((Context) activity));
		else {
			fillBooks(BookListLoader.getInstance().books, items);
			tipView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// firstLoad stays true until onCreateView runs, so a visibility change before then does
		// nothing.
		if (isVisibleToUser && !firstLoad) {
			if (AppUtils.isNetworkAvailable((Context) activity, false)) {
				
				loadBooks();
				if(items.size() == 0){
					loadFromCache();
				}
			} else {
				tipView.setText(R.string.no_wifi_hint);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		firstLoad = false;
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
		adapter = new RecommendAdapter(activity);
		adapter.setHandler(handler);
		headerView = inflater.inflate(R.layout.pull_head, null);

		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		// With a network connection the list loads immediately; offline, only the no-network text
		// is shown.
		if (AppUtils.isNetworkAvailable((Context) activity))
			refresh();
		else
			tipView.setText(R.string.no_wifi_hint);
		return rootView;
	}

	@Override
	public void onRefresh() {
		// Defers the reload by 500 ms through RecommendRefreshRunnable.
		swipeLayout.postDelayed(new RecommendRefreshRunnable(this), 500);
	}
}
