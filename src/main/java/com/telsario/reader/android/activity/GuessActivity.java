/*
 * Shows up to three category tabs built from the liked-category preferences, above a paged list.
 * reloadItems reads prefs, turns each entry into a GuessRecord, restores its saved position and
 * page count from statePrefs through loadPageState, and wraps it in a GuessItem whose view is
 * added to container. onCreate must set container, prefs and statePrefs before its closing call to
 * reloadItems. A result with request code 1009 and a true "success" extra rebuilds the tabs.
 */
package com.telsario.reader.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.model.GuessItem;
import com.telsario.reader.android.model.GuessRecord;
import com.telsario.reader.android.widget.SildingFinishLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuessActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Holds the GuessItem objects currently shown as tabs, in the same order as their views in
	 * container; reloadItems rebuilds it on each call.
	 */
	private List guessItems = new ArrayList();// 猜你喜欢标签类
	com.telsario.reader.android.adapter.GuessListAdapter listAdapter;
	com.telsario.reader.android.adapter.ItemStore pageAdapter;
	/**
	 * Maps a category id key to either "name|icon" or plain "name"; only the part before the last
	 * "|" is used here.
	 */
	private SharedPreferences prefs;// 标签数据存储类
	/**
	 * Stores each record's position and page count under keys built by positionKey and
	 * pageCountKey from the record id.
	 */
	SharedPreferences statePrefs;// 猜你喜欢分页数据存储类
	Activity activity;
	/**
	 * Appends a fixed suffix to the record id, so id "12" is stored under "12Position".
	 */
	public static String positionKey(String key) {
		return key + "Position";
	}

	public static String pageCountKey(String key) {
		return key + "pagecount";
	}

	/**
	 * Translates one category id into another by fixed table, e.g. 7 becomes 63 and 9 becomes 62;
	 * 10, 17 and any id not listed become 78.
	 */
	public static int mapCategoryId(int categoryId) {
		switch (categoryId) {
		case 7:
			categoryId = 63;
			break;
		case 8:
			categoryId = 64;
			break;
		case 12:
			categoryId = 65;
			break;
		case 11:
			categoryId = 66;
			break;
		case 14:
			categoryId = 67;
			break;
		case 15:
			categoryId = 68;
			break;
		case 13:
			categoryId = 69;
			break;
		case 16:
			categoryId = 70;
			break;
		case 19:
			categoryId = 71;
			break;
		case 18:
			categoryId = 72;
			break;
		case 20:
			categoryId = 73;
			break;
		case 21:
			categoryId = 74;
			break;
		case 53:
			categoryId = 75;
			break;
		case 55:
			categoryId = 76;
			break;
		case 54:
			categoryId = 77;
			break;
		case 62:
			categoryId = 112;
			break;
		case 9:
			categoryId = 62;
			break;
		case 65:
			categoryId = 106;
			break;
		case 66:
			categoryId = 107;
			break;
		case 67:
			categoryId = 108;
			break;
		case 68:
			categoryId = 109;
			break;
		case 69:
			categoryId = 110;
			break;
		case 70:
			categoryId = 111;
			break;
		case 10:
		case 17:
		default:
			categoryId = 78;
		}
		return categoryId;
	}

	/**
	 * Each item gets this activity as context and a GuessItemFactory bound to it.
	 */
	private GuessItem createItem(GuessRecord record) {
		return new GuessItem(record, activity,
				new GuessItemFactory(this));
	}

	/**
	 * Empties guessItems and container, then rebuilds them from at most three prefs entries, taken
	 * in the iteration order of the map getAll returns.
	 */
	private void reloadItems() {
		Iterator<String> iterator = prefs.getAll().keySet().iterator();
		List oldItems = new ArrayList();
		oldItems.addAll(this.guessItems);
		this.guessItems.clear();
		this.container.removeAllViews();
		int count = 0;
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = prefs.getString(key, null);
			if (value != null && key != null) {
				GuessRecord record = new GuessRecord();
				record.id = key;
				// For "abc|x|y" the name is "abc|x", because only the text after the last "|" is
				// dropped.
				if (value.contains("|")) {
					record.name = value.substring(0, value.lastIndexOf("|"));
				} else {
					record.name = value;
				}
				loadPageState(record);
				GuessItem item = createItem(record);
				// If an equal item (per GuessItem.equals) existed before the reload, that earlier
				// instance is kept instead of the new one.
				if (oldItems.contains(item))
					item = (GuessItem) oldItems.get(oldItems.lastIndexOf(item));
				this.guessItems.add(item);
				this.container.addView(item.getView());
			}
			// 只读取前三个标签
			count++;
			if (count == 3)
				break;
		}
		// Keeps the tab stored as container's tag if it survived the reload; otherwise the first
		// tab is selected, or a placeholder with id "" is added when no tab was built. guessItems
		// is therefore non-empty when the last item is marked with setLast.
		GuessItem tagged = (GuessItem) this.container.getTag();
		if (tagged == null || !this.guessItems.contains(tagged)) {
			if (this.guessItems.size() > 0) {
				((GuessItem) guessItems.get(0)).select();
			} else {
				GuessRecord record = new GuessRecord();
				record.id = "";
				record.name = "添加分类猜的更准";
				loadPageState(record);
				GuessItem item = createItem(record);
				item.setPlaceholder();
				this.guessItems.add(item);
				container.addView(item.getView());
				item.select();
			}
		}
		((GuessItem) guessItems.get(guessItems.size() - 1)).setLast();
	}

	/**
	 * A missing or zero position becomes 1; pageCount is only overwritten when the stored value is
	 * non-zero. Nothing changes when statePrefs is null.
	 */
	private void loadPageState(GuessRecord record) {
		if (statePrefs != null) {
			int i = statePrefs.getInt(positionKey(record.id), 0);
			if (i != 0) {
				record.position = i;
			} else
				record.position = 1;
			i = statePrefs.getInt(pageCountKey(record.id), 0);
			if (i != 0)
				record.pageCount = i;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 1009 with a non-null intent whose "success" extra is true triggers a
		// rebuild; every other result goes straight to super.
		if (requestCode == 1009) {
			if (intent == null)
				return;
			if (intent.getBooleanExtra("success", false))
				reloadItems();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	LinearLayout container;
	ImageView addButton;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess, true, false);
		this.activity = this;
		tvTitle.setText("猜你喜欢");
		this.ivRight.setText("");
		this.ivRight.setVisibility(0);
		this.ivRight.setOnClickListener(new GuessAddClickListener(this));
		((ImageView) findViewById(R.id.ivDivider2)).setVisibility(0);
		this.container = ((LinearLayout) findViewById(R.id.container));
		this.listView = ((ListView) findViewById(R.id.listView));
		this.addButton = ((ImageView) findViewById(R.id.ivAdd));
		this.addButton.setOnClickListener(new GuessAddListener(this));
		((SildingFinishLayout) findViewById(R.id.pullLeftToFinish))
				.setOnSildingFinishListener(new GuessSlideFinishListener(
						this));
		// Mode 0 is the private mode; the same preference file is read by
		// HomeActivity.buildPopItems.
		this.prefs = this.activity.getSharedPreferences(ChooseLikeActivity.PREF_NAME,
				0);
		this.statePrefs = this.activity.getSharedPreferences("guess_state_pre", 0);
		// The footer is added before setAdapter, which older Android versions require.
		this.listView.addFooterView(new View(this.activity));
		Log.e("DAI","listView.addFooterView(new View(getActivity()));");
		this.pageAdapter = new com.telsario.reader.android.adapter.ItemStore(this.activity);
		this.listAdapter = new com.telsario.reader.android.adapter.GuessListAdapter(this.activity,
				this.pageAdapter);
		// The list adapter pages through pageAdapter three entries at a time.
		this.listAdapter.setPageSize(3);
		this.listAdapter.setItemClickListener(new GuessItemClickListener(this));
		this.listView.setAdapter(this.listAdapter);
		// Runs last because reloadItems needs container, prefs and statePrefs already assigned.
		reloadItems();
	}
	boolean busy = false;

	/**
	 * Each return to the foreground makes addButton clickable again and resets busy to false.
	 */
	public void onResume() {
		super.onResume();
		addButton.setClickable(true);
		busy = false;
	}
}
