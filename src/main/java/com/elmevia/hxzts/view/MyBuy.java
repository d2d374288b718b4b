/*
 * Purchase history screen: init starts loading with getMyBuyData, then wires a back button, a
 * notice text and a list with a "see more" footer. updateMyBuyListData shows the list, or shows
 * only a "no purchases" background when the adapter is null. noLogin ends the waiting indicator
 * and shows the notice text. Stopping a scroll on the footer asks gotoNext for more data and
 * removes the footer once it returns false.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.MyBuyFunc;
import com.elmevia.hxzts.list.ProductListAdapter;

public class MyBuy extends MyBuyFunc implements View.OnClickListener {
	
	private ImageView title = null;
	private ImageView back = null; 
	private ListView listView = null;
	private View more = null;
	private TextView textView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.mybuy);
		getWindow().setBackgroundDrawable(null);
		init();
	}
	
	
	private void init(){
		getMyBuyData();
		title = (ImageView) findViewById(R.id.Title);
		title.setImageResource(R.drawable.wdgm);
		back = (ImageView) findViewById(R.id.TitleBack);
		back.setOnClickListener(this);
		
		textView = (TextView) findViewById(R.id.MyBuyText);
		
		listView = (ListView) findViewById(R.id.MyBuyList);
		listView.setOnScrollListener(new onScollerDownList());
		listView.setVerticalScrollBarEnabled(false);
		// The footer is the last row, and the scroll listener's count - 1 check relies on that.
		listView.addFooterView(initFooterView());
	}
	
	private View initFooterView(){
		more = getLayoutInflater().inflate(R.layout.seemore, null);
		return more;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.TitleBack:
			gotoBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void cancelFooterView() {
		listView.removeFooterView(more);
	}

	@Override
	public void updateMyBuyListData(ProductListAdapter adapter) {
		// A null adapter means there is nothing to show: the list stays empty and the layout
		// background switches to the nobuy image.
		if(adapter == null){
			((RelativeLayout) findViewById(R.id.MyBuy)).setBackgroundResource(R.drawable.nobuy);
		}else{
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// This list has no header, so the tap position is used directly as the index.
					gotoProduct(position);
				}
			});
		}
	}
	
	@Override
	public void noLogin() {
		unWaitting();
		textView.setVisibility(View.VISIBLE);
	}
	
	class onScollerDownList implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only once scrolling stops with the last row, the footer at count - 1, in view.
			if (scrollState == SCROLL_STATE_IDLE) {
				// 如果显示到末尾
				if(view.getLastVisiblePosition() == view.getCount() - 1){
					// 获取更多数据
					if(!gotoNext()){
						// gotoNext returning false means there is no further page, so the footer
						// is removed and a toast says the bottom has been reached.
						listView.removeFooterView(more);
						gotoToast(MyBuy.this, "已加载到底部。");
					}
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
}
