/*
 * Category screen with three stacked panels, for channels, rankings and topics, only one of which
 * is visible at a time. The top radio group switches panels and requests their data, and a second
 * group picks the week, month or total ranking. Each update callback sets the returned adapter on
 * its list and shows its panel. A single shared item-click listener routes each tap according to
 * which buttons are checked. Back opens an exit dialog, and a CLOSED_TIME callback stops the timer
 * through MySoftSet.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.MainClassFunc;
import com.elmevia.hxzts.list.ChannelListAdapter;
import com.elmevia.hxzts.list.ProductListAdapter;
import com.elmevia.hxzts.list.TopicListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.ExitDialog;

public class MainClass  extends  MainClassFunc implements BackCallback 
{
	private LinearLayout pingdaoLayout = null;
	private LinearLayout panhangLayout = null;
	private LinearLayout zhuantiLayout = null;
	
	private ListView pdlistView = null;
	private ListView phlistView = null;
	private ListView ztlistView = null;
	
	private RadioGroup fenleiTopbar = null;
	private RadioGroup PaihangTopbar = null;
	/**
	 * Kept so that a channel tap can record its position on the adapter before the second-level
	 * class screen opens.
	 */
	ChannelListAdapter channelListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
   		setContentView(R.layout.mainclass);
   		init();
   		// Channels load after init, so the list and panels already exist when the adapter arrives.
   		getChannel();
	}
	
	private void init()
	{
		fenleiTopbar = (RadioGroup)findViewById(R.id.fenleitopbar);
		PaihangTopbar = (RadioGroup)findViewById(R.id.paihangTopbar);
		
		// Both groups share one listener; their button ids differ, so a single switch on checkedId
		// tells them apart.
		fenleiTopbar.setOnCheckedChangeListener(mOnCheckedChangeListener);
		PaihangTopbar.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		pingdaoLayout = (LinearLayout)findViewById(R.id.fenlei_pingdao);
		panhangLayout = (LinearLayout)findViewById(R.id.fenlei_paihang);
		zhuantiLayout = (LinearLayout)findViewById(R.id.fenlei_zhuanti);
		
		pdlistView = (ListView)findViewById(R.id.fenlei_pdlist);
		phlistView = (ListView)findViewById(R.id.fenlei_phlist);
		ztlistView = (ListView)findViewById(R.id.fenlei_ztlist);
		
		// The listener fields are set by field initializers, which run before onCreate, so they
		// are not null here.
		pdlistView.setOnItemClickListener(mOnItemClickListener);
		phlistView.setOnItemClickListener(mOnItemClickListener);
		ztlistView.setOnItemClickListener(mOnItemClickListener);
	}
	
	
	@Override
	public void updateChannelListData(ChannelListAdapter adapter) 
	{
		 // Besides being shown, the adapter is stored for use by the item-click handler.
		 channelListAdapter = adapter;
		pdlistView.setAdapter(channelListAdapter);
		pingdaoLayout.setVisibility(View.VISIBLE);
		panhangLayout.setVisibility(View.GONE);
		zhuantiLayout.setVisibility(View.GONE);
		
	}

	@Override
	public void updateRankListData(ProductListAdapter adapter) 
	{
		
		phlistView.setAdapter(adapter);
		pingdaoLayout.setVisibility(View.GONE);
		panhangLayout.setVisibility(View.VISIBLE);
		zhuantiLayout.setVisibility(View.GONE);
		

	}

	@Override
	public void updateTopcListData(TopicListAdapter adapter) 
	{
		ztlistView.setAdapter(adapter);
		pingdaoLayout.setVisibility(View.GONE);
		panhangLayout.setVisibility(View.GONE);
		zhuantiLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the exit dialog takes the place of the
		// default finish.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new ExitDialog(this, R.style.MyDialog, true, false)
					.show();
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The tap is routed by the top group's checked button rather than by the list that was
			// tapped, because only the visible panel can receive taps.
			switch (fenleiTopbar.getCheckedRadioButtonId()) {
				case R.id.Pindao:
					channelListAdapter.setPosition(position);
					goToSecondClass();
					break;
				case R.id.Paihang:
					// Ranking type codes passed to gotoProductInfo are week 2, month 1 and total
					// 3; for example, a tap on row 4 of the month list calls gotoProductInfo(1,
					// 4).
					switch (PaihangTopbar.getCheckedRadioButtonId()) {
					case R.id.weekRank:
						gotoProductInfo(2,position);
						break;
					case R.id.MonthRank:
						gotoProductInfo(1,position);
						break;
					case R.id.TotalRank:
						gotoProductInfo(3,position);
						break;
					default:
						break;
				}	
					break;
				case R.id.Zhuanti:
					gotoZhuanti(position);
					break;
				default:
					break;
			}
		}
	};
	
	RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			// The rank buttons only fetch data; updateRankListData then shows the ranking panel.
			case R.id.weekRank:
				getWeekRank();
				break;
			case R.id.MonthRank:
				getMonthRank();
				break;
			case R.id.TotalRank:
				getSunRank();
				break;
			case R.id.Pindao:
				pingdaoLayout.setVisibility(View.VISIBLE);
				panhangLayout.setVisibility(View.GONE);
				zhuantiLayout.setVisibility(View.GONE);
				getChannel();
				break;
			// Switching to rankings shows the panel at once and loads the week ranking by default.
			case R.id.Paihang:
				pingdaoLayout.setVisibility(View.GONE);
				panhangLayout.setVisibility(View.VISIBLE);
				zhuantiLayout.setVisibility(View.GONE);
				getWeekRank();
				break;
			case R.id.Zhuanti:
				pingdaoLayout.setVisibility(View.GONE);
				panhangLayout.setVisibility(View.GONE);
				zhuantiLayout.setVisibility(View.VISIBLE);
				getTopic();
				break;
			default:
				break;
			}
				
		}

	};

	@Override
	protected void onResume() {
		
		System.out.println("=11111==MAINCLASS=====onResume===");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
			super.onPause();
	}

	@Override
	public void BackCallbackResponse(int type) {
		
		if(type==BackDialog.CLOSED_TIME)
		{
			MySoftSet sfset = new MySoftSet();
			sfset.stoptime();	
		}
	
	}

}
