/*
 * Lists customer messages. onCreateView takes the stored messages from DataManager. The first time
 * the tab becomes visible while loaded is empty, it asks MessageApi for messages, sending the user
 * id, or an empty string when nobody is logged in. hasMessage checks a date and text pair against
 * messages.
 */
package com.telsario.reader.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.UserSession;
import com.telsario.reader.android.adapter.MessageAdapter;
import com.telsario.reader.android.db.DataManager;
import com.telsario.reader.android.net.api.MessageApi;
import com.telsario.reader.android.model.PairEntry;
import com.telsario.reader.android.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ValidFragment is suppressed because the only constructor takes an argument, while lint expects
 * fragments to have a public no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class CustomerMsgFragment extends Fragment {

	MessageAdapter adapter;
	private ListView listView;
	List messages = new ArrayList();
	List loaded = new ArrayList();
	Activity activity;
	TextView emptyView;

	public CustomerMsgFragment(TextView noMsg) {
		emptyView = noMsg;
	}

	/**
	 * Linear scan that returns true at the first PairEntry whose first equals date and whose
	 * second equals msg. An empty list gives false.
	 */
	final boolean hasMessage(String date, String msg) {
		boolean ret = false;
		Iterator iterator = messages.iterator();
		do {
			PairEntry msgTmp;
			if (!iterator.hasNext()) {
				return ret;
			}
			msgTmp = (PairEntry) iterator.next();

			if (msgTmp.first.equals(date) && msgTmp.second.equals(msg)) {
				ret = true;
				return ret;
			}
		} while (true);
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
				R.layout.fragment_customermsg, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new MessageAdapter(activity);
		// Replaces the empty list created with the field, so hasMessage compares against the
		// stored messages.
		messages = DataManager.getInstance().getMessages();

		listView.setEmptyView(rootView.findViewById(R.id.noMsg));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MessageItemClickListener(this));

		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			// Requests only while loaded is empty, so later visits don't reload once it holds
			// entries.
			if (loaded.size() <= 0) {
				AppUtils.showLoading(activity);
				new MessageApi()
						.load("0", "message",
								UserSession.isLoggedIn() ? UserSession
										.getUser().getUserId() : "",
								new MessageCallback(this),
								AppUtils.hasNetwork(activity));
			}
		}
	}
}
