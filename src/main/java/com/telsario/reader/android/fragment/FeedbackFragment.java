/*
 * Collects feedback text and a contact from two input fields. The submit button's
 * SubmitClickListener gets this fragment and can reach both inputs through the package-private
 * fields.
 */
package com.telsario.reader.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telsario.reader.android.R;

public class FeedbackFragment extends Fragment {

	EditText contentInput;
	EditText contactInput;
	Activity activity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = this.getActivity();
		View fragmentView = inflater.inflate(
				R.layout.fragment_feedback, container, false);
		contentInput = (EditText) fragmentView.findViewById(R.id.subContent);
		contactInput = (EditText) fragmentView.findViewById(R.id.contact);
		((Button) fragmentView.findViewById(R.id.submit))
				.setOnClickListener(new SubmitClickListener(this));
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
