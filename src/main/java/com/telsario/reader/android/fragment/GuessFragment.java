/*
 * Shows up to three liked categories as selectable items above a guess list, rebuilding them from
 * shared preferences when the activity is created or when the category chooser returns with a
 * success flag. onCreateView inflates the title bar, the item container, the list and the add
 * button. onActivityCreated then opens the two preference files, wires the list adapter and calls
 * loadRecords, which needs the container from onCreateView. Each record's reading position and
 * page count come from a second preference file keyed by the record id. When no category is
 * stored, a single hint item stands in, so the container is never left empty.
 */
package com.telsario.reader.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.activity.ChooseLikeActivity;
import com.telsario.reader.android.activity.HomeActivity;
import com.telsario.reader.android.adapter.GuessListAdapter;
import com.telsario.reader.android.adapter.ItemStore;
import com.telsario.reader.android.model.GuessItem;
import com.telsario.reader.android.model.GuessRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuessFragment extends Fragment {
	LinearLayout container;
	private ListView listView;
	/**
	 * Read from the file named ChooseLikeActivity.PREF_NAME; each key is a record id and each
	 * string value is its name, optionally followed by a '|' suffix.
	 */
	private SharedPreferences likePrefs;
	GuessListAdapter adapter;
	Activity activity;
	HomeActivity homeActivity;
	/**
	 * Holds each id's position and page count under the keys built by positionKey and
	 * pageCountKey.
	 */
	SharedPreferences statePrefs;
	/**
	 * Items built by the last loadRecords call, in container order; after a load it is never
	 * empty, since a hint item is added when nothing is stored.
	 */
	private List guessItems = new ArrayList();
	private View rootView;
	ImageView addButton;
	ItemStore itemStore;

	boolean refreshing = false;

	// Maps the given value to its paired code, 78 by default.
	public static int toGuessIcon(int category) {
		// Any category not listed below, including negative ones, falls through the default branch
		// and keeps this value.
		int result = 78;
		switch (category) {
		default:
			break;
		case 7:
			result = 63;
			break;
		case 8:
			result = 64;
			break;
		case 9:
			result = 62;
			break;
		case 11:
			result = 66;
			break;
		case 12:
			result = 65;
			break;
		case 13:
			result = 69;
			break;
		case 14:
			result = 67;
			break;
		case 15:
			result = 68;
			break;
		case 16:
			result = 70;
			break;
		case 18:
			result = 72;
			break;
		case 19:
			result = 71;
			break;
		case 20:
			result = 73;
			break;
		case 21:
			result = 74;
			break;
		case 53:
			result = 75;
			break;
		case 54:
			result = 77;
			break;
		case 55:
			result = 76;
			break;
		case 62:
			result = 112;
			break;
		case 65:
			result = 106;
			break;
		case 66:
			result = 107;
			break;
		case 67:
			result = 108;
			break;
		case 68:
			result = 109;
			break;
		case 69:
			result = 110;
			break;
		case 70:
			result = 111;
			break;
		}
		return result;

	}

	/**
	 * Each item gets a fresh GuessItemListener bound to this fragment; getActivity() is null while
	 * the fragment is detached.
	 */
	private GuessItem createItem(GuessRecord record) {
		return new GuessItem(record, getActivity(),
				new GuessItemListener(this));
	}

	/**
	 * Builds the statePrefs key for a record's saved position by appending "Position" to the id:
	 * id "12" gives "12Position", and a null id gives "nullPosition" through String.valueOf.
	 */
	public static String positionKey(String key) {
		return new StringBuilder(String.valueOf(key)).append("Position")
				.toString();
	}

	// Reads at most three entries; existing items are reused when equal.
	private void loadRecords() {
		// Keys come in whatever order the preference map's key set yields, so which three entries
		// are shown depends on that iteration order.
		Iterator iterator = this.likePrefs.getAll().keySet().iterator();
		// Keeps the previous items so that equal ones can be reused after guessItems is cleared
		// below.
		List preItems = new ArrayList();
		preItems.addAll(guessItems);
		this.guessItems.clear();
		this.container.removeAllViews();
		int count = 0;
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			String value = this.likePrefs.getString(key, null);
			if ((value != null) && (key != null)) {
				GuessRecord record = new GuessRecord();
				record.id = key;
				// Drops everything from the last '|' on: "Novel|3" gives "Novel" and "A|B|C" gives
				// "A|B".
				if (value.contains("|"))
					record.name = value.substring(0, value.lastIndexOf("|"));
				else {
					record.name = value;
				}
				loadState(record);
				GuessItem item = createItem(record);
				if (preItems.contains(item)) {
					// lastIndexOf picks the last earlier item equal to the new one, and that item
					// replaces the freshly created instance.
					item = (GuessItem) preItems.get(preItems.lastIndexOf(item));
				}
				this.guessItems.add(item);
				this.container.addView(item.getView());
			}
			// The counter advances for every key examined, including keys skipped for a null
			// value, so at most three keys are read.
			count++;
			if (count == 3)
				break;
		}
		// When the container's tag is an item that survived the reload, nothing is selected here;
		// otherwise the first item is selected, or a hint item is created and selected.
		GuessItem tag = (GuessItem) this.container.getTag();
		if ((tag != null) && (this.guessItems.contains(tag))) {

		} else {
			if (guessItems.size() > 0) {
				GuessItem item = (GuessItem) this.guessItems.get(0);
				item.select();
			}else {
				// The hint record has an empty id, so loadState looks up the keys "Position" and
				// "pagecount".
				GuessRecord record = new GuessRecord();
				String classTitle = "添加分类猜的更准";
				record.id = "";
				record.name = classTitle;
				loadState(record);
				GuessItem hintItem = createItem(record);
				hintItem.markAsHint();

				guessItems.add(hintItem);
				container.addView(hintItem.getView());
				hintItem.select();
			}
		}
		// guessItems holds at least one element here, because every branch above either found
		// entries or added the hint.
		GuessItem last = (GuessItem) guessItems.get(guessItems.size()-1);
		last.markAsLast();
	}

	public static String pageCountKey(String key) {
		return new StringBuilder(String.valueOf(key))
				.append("pagecount").toString();
	}

	private void loadState(GuessRecord record) {
		if (this.statePrefs != null) {
			// A stored 0 and a missing key both read as 0, so in either case the record starts at
			// position 1.
			int position = this.statePrefs.getInt(
					positionKey(record.id), 0);
			if (position != 0) {
				record.position = position;
			} else {
				record.position = 1;
			}
			int pagecount = this.statePrefs.getInt(
					pageCountKey(record.id), 0);
			// A zero page count leaves whatever value GuessRecord already holds.
			if (pagecount != 0) {
				record.pageCount = pagecount;
			}
		}

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE.
		this.likePrefs = getActivity().getSharedPreferences(ChooseLikeActivity.PREF_NAME, 0);
		this.statePrefs = getActivity().getSharedPreferences("guess_state_pre", 0);
		// The empty footer is added before setAdapter, because older Android versions reject
		// footers added after the adapter is set.
		this.listView.addFooterView(new View(getActivity()));
		Log.e("GuessFragment", "listView.addFooterView(new View(getActivity()));");
		this.itemStore = new ItemStore(getActivity());
		this.adapter = new GuessListAdapter(getActivity(), this.itemStore);
		this.adapter.setType(3);
		this.adapter.setListener(new GuessAdapterListener(this));
		this.listView.setAdapter(this.adapter);
		// Runs after onCreateView in the fragment lifecycle, so container and listView already
		// exist.
		this.loadRecords();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("GuessFragment", "onActivityResult1009");
		// Only request code 1009 is handled. A null intent returns early without calling super,
		// and the items are rebuilt only when the result carries success=true.
		if (requestCode == 1009) {
			if (data == null) {
			  return;
			}
			if (data.getBooleanExtra("success", false))
				loadRecords();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public View onCreateView(LayoutInflater inflater,
							 ViewGroup parent, Bundle savedInstanceState) {
		this.activity = getActivity();
		// Throws ClassCastException if the host activity is not a HomeActivity.
		this.homeActivity = (HomeActivity)getActivity();
		// Inflated with attachToRoot false; the fragment manager adds the returned view to the
		// parent.
		this.rootView = inflater.inflate(R.layout.guess_fragment,
				parent, false);
		View view = this.rootView.findViewById(R.id.titlebar);
		view.setOnClickListener(null);
		((ImageView) view.findViewById(R.id.ivBack))
				.setOnClickListener(new GuessBackClickListener(this));
		((TextView) view.findViewById(R.id.tvTitle)).setText("猜你喜欢");
		ImageButton refreshButton = (ImageButton) view
				.findViewById(R.id.ivRight2);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setImageResource(R.drawable.bar_refresh);
		refreshButton.setOnClickListener(new GuessRefreshClickListener(this));
		((ImageView) view.findViewById(R.id.ivDivider2))
				.setVisibility(View.VISIBLE);
		this.container = ((LinearLayout) this.rootView
				.findViewById(R.id.container));
		listView = (ListView)rootView.findViewById(R.id.listView);
		addButton = (ImageView)rootView.findViewById(R.id.ivAdd);
		addButton.setOnClickListener(new GuessAddClickListener(this));
		return rootView;
	}

	public void onResume(){
		super.onResume();
		// Re-enables the add button and clears refreshing each time the fragment resumes, so both
		// are reset after returning from another screen.
		addButton.setClickable(true);
		refreshing = false;
	}
}
