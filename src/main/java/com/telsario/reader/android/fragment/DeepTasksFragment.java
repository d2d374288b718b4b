/*
 * Shows deep tasks from TaskApi in a list with an empty-state text. A request is sent each time
 * the view is created. DeepTasksCallback, the adapter and the click listener each get this
 * fragment.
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
import com.readercha.TaskApi;

import java.util.List;

public class DeepTasksFragment extends Fragment {

	Activity activity;
	List tasks;
	DeepTaskAdapter taskAdapter;
	private ListView listView;

	private void loadTasks() {
		TaskApi.loadDeepTasks(activity, new DeepTasksCallback(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View rootView = inflater.inflate(
				R.layout.collect_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		taskAdapter = new DeepTaskAdapter(this, activity);
		listView.setAdapter(taskAdapter);
		TextView emptyView = (TextView) rootView.findViewById(R.id.text);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new DeepTaskItemClickListener(this));
		// The adapter, empty view and click listener are all wired before the request goes out.
		loadTasks();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
