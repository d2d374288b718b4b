/*
 * Shows a paged list of tasks fetched through TaskApi, ten per page, with a "see more" footer
 * below the list. onCreateView wires the list and asks for page 1, and loadNextPage fetches each
 * later page. The loading flag stops a second request from starting while one is still out.
 */
package com.telsario.reader.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.util.AppUtils;
import com.readercha.TaskApi;

import java.util.List;

public class AllTasksFragment extends Fragment {

	List tasks;
	Activity activity;
	ListView listView;
	TaskAdapter adapter;
	/**
	 * 1-based page number sent with each request.
	 */
	int page = 1;
	private int pageSize = 10;
	View footerView = null;
	/**
	 * Set by requestTasks. While it is true, loadNextPage does nothing, so the page number can't
	 * be advanced twice for one pending request.
	 */
	boolean loading = false;

	private View createFooterView() {
		footerView = LayoutInflater.from(activity).inflate(R.layout.seemore,
				null);
		return footerView;
	}

	private void requestTasks() {
		loading = true;
		TaskApi.loadTasks(activity, page, pageSize,
				new TasksCallback(this));

	}

	protected void loadNextPage() {
		if (!loading) {
			page++;
			requestTasks();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = this.getActivity();
		View rootView = inflater.inflate(
				R.layout.collect_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new TaskAdapter(this, activity);
		TextView emptyView = (TextView) rootView.findViewById(R.id.text);
		listView.setEmptyView(emptyView);
		listView.addFooterView(createFooterView());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TaskItemClickListener(this));
		listView.setOnScrollListener(new TaskScrollListener(this));
		AppUtils.showLoading(activity);
		// Resetting here means a recreated view starts again from page 1, even if the fragment
		// instance kept values from an earlier view.
		page = 1;
		loading = false;
		requestTasks();
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
