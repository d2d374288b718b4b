/*
 * Hosts five tabbed book lists in a view pager and keeps a row of radio-button tabs in step with
 * the pager. onCreate computes static item dimensions from the screen width. onCreateView wires
 * the pager to TabFragmentPagerAdapter and registers the listeners, then calls initTabs before
 * updateTextSizes, because the buttons are only assigned in initTabs. When a page is selected,
 * MyOnPageChangeListener enlarges that tab's text and clicks its radio button. The pager is kept
 * in a static field, so setCurrentTab and isFirstTab act on the most recently created view and
 * need onCreateView to have run first.
 */
package com.telsario.reader.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsario.reader.android.R;
import com.telsario.reader.android.activity.HomeActivity;
import com.telsario.reader.android.util.AppUtils;
import com.telsario.reader.android.widget.MyViewPage;

public class OnlinebookFragment extends Fragment {
	/**
	 * Half of the screen width left after subtracting R.dimen.margin, shared with other classes
	 * through this static field.
	 */
	public static int itemWidth;
	/**
	 * itemWidth times 0.6342592612, truncated: a 1080 px screen with a 30 px margin gives width
	 * 525 and height 332.
	 */
	public static int itemHeight;
	
	private RadioButton recButton;
	private RadioButton boyButton;
	private RadioButton girlButton;
	private RadioButton rankButton;
	private RadioButton classButton;

	RadioGroup radioGroup;
	private View rootView;
	private float textSize = 0;
	private int defaultTab = 0;
	private int selectedTab = 0;
	Activity activity;
	/**
	 * Static, so one pager is shared by all instances; it stays null until onCreateView runs.
	 */
	static MyViewPage viewPager;

	public static void setCurrentTab(int i) {
		viewPager.setCurrentItem(i);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("onlinebookfragment", true);
		context.startActivity(intent);
	}

	public static boolean isFirstTab() {
		return viewPager.getCurrentItem() == 0;
	}

	/**
	 * Resets all five tabs to 14.7 sp, then raises the tab at index to 16 sp; an index outside 0–4
	 * leaves every tab at 14.7.
	 */
	final void updateTextSizes(int index) {
		recButton.setTextSize(14.7f);
		boyButton.setTextSize(14.7f);
		girlButton.setTextSize(14.7f);
		rankButton.setTextSize(14.7f);
		classButton.setTextSize(14.7f);
		if (index == 0) {
			recButton.setTextSize(16);
		} else if (index == 1) {
			boyButton.setTextSize(16);
		} else if (index == 2) {
			girlButton.setTextSize(16);
		} else if (index == 3) {
			rankButton.setTextSize(16);
		} else if (index == 4) {
			classButton.setTextSize(16);
		}
	}

	public static class MyOnPageChangeListener implements OnPageChangeListener {

		final OnlinebookFragment fragment;

		public MyOnPageChangeListener(OnlinebookFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			fragment.updateTextSizes(position);
			// Clicks the radio button at the page index, which relies on the group's children
			// being in page order; the count check keeps getChildAt from returning null for a
			// missing child.
			if (fragment.radioGroup != null) {
				if (fragment.radioGroup.getChildCount() > position)
					((RadioButton) fragment.radioGroup.getChildAt(position))
							.performClick();
			}
		}

	}

	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position;
			// positions outside 0–4 return null.
			switch (position) {
			case 0:
				fragment = new RecommendBookFragment();
				break;
			case 1:
				fragment = new BoyBookFragment();
				break;
			case 2:
				fragment = new GirlBookFragment();
				break;
			case 3:
				fragment = new RankBookFragment();
				break;
			case 4:
				fragment = new CategoryBookFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 5;
		}
	}

	private void initTabs() {

		recButton = (RadioButton) rootView.findViewById(R.id.tvRec);
		recButton.setOnClickListener(new OnlineTabClickListener(this, 0));

		boyButton = (RadioButton) rootView.findViewById(R.id.tvBoy);
		boyButton.setOnClickListener(new OnlineTabClickListener(this, 1));

		girlButton = (RadioButton) rootView.findViewById(R.id.tvGirl);
		girlButton.setOnClickListener(new OnlineTabClickListener(this, 2));

		rankButton = (RadioButton) rootView.findViewById(R.id.tvRank);
		rankButton.setOnClickListener(new OnlineTabClickListener(this, 3));
		
		classButton = (RadioButton) rootView.findViewById(R.id.tvClass);
		classButton.setOnClickListener(new OnlineTabClickListener(this, 4));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Display.getWidth() returns pixels, and the integer division by 2 drops any odd
		// remainder.
		itemWidth = (activity.getWindowManager().getDefaultDisplay().getWidth() - getResources()
				.getDimensionPixelOffset(R.dimen.margin)) / 2;
		itemHeight = (int) (0.6342592612f * itemWidth);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the inflater does not apply the root element's XML
		// layout parameters.
		rootView = inflater.inflate(R.layout.fragment_online_layout,
				null);
		// Stores this view's progress bar and the activity in static AppUtils fields, where other
		// code reaches them.
		AppUtils.progressBar = (ProgressBar)rootView.findViewById(R.id.pb);
		AppUtils.activity = activity;
		TextView searchBtn = (TextView) rootView.findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new OnlineSearchClickListener(this));
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new OnlineTabCheckedChangeListener(this));
		viewPager = (MyViewPage) rootView.findViewById(R.id.viewPager);
		viewPager.setAdapter(new TabFragmentPagerAdapter(getChildFragmentManager()));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener(this));
		viewPager.setCurrentItem(0);

		// A limit of 5 is more than the four other pages, so every tab fragment stays alive once
		// it is created.
		viewPager.setOffscreenPageLimit(5);
		initTabs();
		// Marks the first tab checked, matching the pager's initial item 0.
		radioGroup.check(R.id.tvRec);
        // Depends on initTabs above, which assigns the buttons this method resizes.
        updateTextSizes(0);
		return rootView;
	}
}
