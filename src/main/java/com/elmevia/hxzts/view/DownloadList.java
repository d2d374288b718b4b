/*
 * Lets the user pick items to download from a paged list. onCreate sets up the top bar, two
 * download buttons and the list with a loading footer, then getFirstPage from DownloadListFunc
 * loads data and hands the adapter back through updateDownloadList. Tapping a row toggles its
 * check in the adapter, and stopping at the bottom calls loadNextPage. DownloadListFunc adds or
 * removes the footer through addFooterView and cancleFoot. Both download buttons require Wi-Fi,
 * then insert download records either directly or after a payment check, call gotoDownLoading and
 * show a toast.
 */
package com.elmevia.hxzts.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.DownloadListFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.DownloadListAdapter;

import java.util.List;

/*
 * 下载列表界面
 */

public class DownloadList extends DownloadListFunc
{
	private MOnclickListener mOnclickListener;
	private MOnScrollListener mOnScrollListener;
	private MOnItemClickListener mOnItemClickListener;
	
	private View mFootView;
	
	private ListView mList = null;
	
	private DownloadListAdapter mListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//隐藏屏幕上方的标题栏 要设置在setContentView()之前
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.loadlist);
		getWindow().setBackgroundDrawable(null);
		init();
		
		getFirstPage();
	}
	
	//初始化
	private void init()
	{
		mOnclickListener = new MOnclickListener();
		mOnScrollListener = new MOnScrollListener();
		mOnItemClickListener = new MOnItemClickListener();
				
		TextView mTitle = (TextView)findViewById(R.id.topbar1_tv1);
		mTitle.setText(this.getResources().getString(R.string.downloadlist_title));
		
		ImageView mCancel = (ImageView)findViewById(R.id.topbar1_ib2);
		mCancel.setBackgroundResource(R.drawable.loadlist_quxiao_selector);
		mCancel.setOnClickListener(mOnclickListener);
		
		ImageView mBack = (ImageView)findViewById(R.id.topbar1_ib1);
		mBack.setOnClickListener(mOnclickListener);
		
		ImageView mSelect = (ImageView)findViewById(R.id.DownloadSelect);
		mSelect.setOnClickListener(mOnclickListener);
		
		ImageView mTotal = (ImageView)findViewById(R.id.DownloadTotal);
		mTotal.setOnClickListener(mOnclickListener);
		
		mList = (ListView)findViewById(R.id.DownloadList);
		mList.setOnScrollListener(mOnScrollListener);
		
		mFootView = LayoutInflater.from(this).inflate(R.layout.seemore,null);
		
		//开始加一个FootView进去
		mList.addFooterView(mFootView);
		
		mList.setOnItemClickListener(mOnItemClickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finishActivity(DownloadList.this);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * 
	 * Description : 取消全部勾选
	 */
	private void gotoCancel()
	{
		// mListAdapter stays null until updateDownloadList has run.
		mListAdapter.calcleAll();
	}
	
	/**
	 * 
	 * Description : 全部下载
	 */
	private void gotoLoadTotal()
	{
		// Without Wi-Fi the button does nothing and shows no message.
		if(TData.getInstance().isWifi(this))
		{
			// When bPay ends with Y or B, the whole set is inserted at once; otherwise it is
			// inserted only if gotoPay returns true.
			if(TData.getInstance().bPay.endsWith("Y") || TData.getInstance().bPay.endsWith("B"))
			{
				String bookName = insertDownloadRecordAll();
				// An empty name from insertDownloadRecordAll means nothing new was added, so the
				// already-loaded message is shown instead.
				if(!TextUtils.isEmpty(bookName))
				{
					gotoDownLoading();
					gotoToast(this,"全集"+bookName+"已添加至下载列表");
				}else
				{
					gotoToast(this,getResources().getString(R.string.already_loaded));
				}
			}else
			{
				if(TData.getInstance().gotoPay(this))
				{
					String bookName = insertDownloadRecordAll();
					if(!TextUtils.isEmpty(bookName))
					{
						gotoDownLoading();
						gotoToast(this,"全集"+bookName+"已添加至下载列表");
					}else
					{
						gotoToast(this,getResources().getString(R.string.already_loaded));
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * Description : 下载多选
	 */
	private void gotoLoadSelect()
	{
		if(TData.getInstance().isWifi(this))
		{
			// With no item checked, the button only prompts the user to check something.
			if(mListAdapter.getSelectCount() == 0)
			{
				gotoToast(this,getResources().getString(R.string.check_load_file));
			}else
			{
				if(TData.getInstance().bPay.endsWith("Y") || TData.getInstance().bPay.endsWith("B"))
				{
					String bookName = insertDownloadRecordSelect(mListAdapter.getSelectedIndexs());
					if(!TextUtils.isEmpty(bookName))
					{
						gotoDownLoading();
						gotoToast(this,bookName+"已添加至下载列表");
					}else
					{
						gotoToast(this,getResources().getString(R.string.already_loaded));
					}
				}else
				{
					// isFee ends true only if no selected item has isFee equal to "N"; e.g. with
					// rows 2 and 5 selected and row 5 marked "N", the loop sets it false at row 5
					// and stops.
					boolean isFee = true;
					List<Integer>list = mListAdapter.getSelectedIndexs();
					Log.e("BD", "DownloadList : gotoLoadSelect : list.size = " + list.size());
					if(list.size() > 0)
					{
						for(int i = 0; i<list.size(); ++i)
						{
							if(data.audios[list.get(i).intValue()].isFee.equals("N"))
							{
								isFee = false;
								break;
							}else
							{
								isFee = true;
							}
						}
						Log.e("BD", "DownloadList : gotoLoadSelect : isFee = " + isFee);
						if(isFee)
						{
							String bookName = insertDownloadRecordSelect(mListAdapter.getSelectedIndexs());
							if(!TextUtils.isEmpty(bookName))
							{
								gotoDownLoading();
								gotoToast(this,bookName+"已添加至下载列表");
							}else
							{
								gotoToast(this,getResources().getString(R.string.already_loaded));
							}
						}else
						{
							// On this branch the payment flow is started and nothing is inserted.
							TData.getInstance().gotoPay(this);
						}
					}
				}
			}
		}
	}
	
	class MOnclickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
			case R.id.topbar1_ib1:
				finishActivity(DownloadList.this);
				break;
			case R.id.topbar1_ib2:
				gotoCancel();
				break;
			case R.id.GotoTop:
				mList.setSelection(0);
				break;
			case R.id.DownloadSelect:
				gotoLoadSelect();
				break;
			case R.id.DownloadTotal:
				gotoLoadTotal();
				break;
			}
		}
	}
	
	class MOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// While the footer is attached it is the last row, so a tap on it is ignored; e.g. 20
			// items plus the footer give a count of 21, and position 20 returns early.
			if(mList.getFooterViewsCount() > 0 && position == mList.getCount() -1)
			{
				return;
			}
			
			mListAdapter.tootle(position);
		}
	}
	
	class MOnScrollListener implements AbsListView.OnScrollListener
	{
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
		}
    
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
            case SCROLL_STATE_IDLE:
                // Fires when scrolling stops with the last position in view, which is the footer
                // while it is attached.
                if (view.getLastVisiblePosition() == view.getCount() - 1)
                {
                	loadNextPage();
                }
                break;
			}
		}
	}

	@Override
	public void updateDownloadList(DownloadListAdapter adapter)
	{
		mListAdapter = adapter;
		mList.setAdapter(mListAdapter);
	}

	@Override
	public void cancleFoot()
	{
		// The count check avoids removing a footer that is already gone; addFooterView below keeps
		// it from being added twice.
		if(mList.getFooterViewsCount() > 0)
		{
			mList.removeFooterView(mFootView);
		}
	}

	@Override
	public void addFooterView()
	{
		if(mList.getFooterViewsCount() <= 0)
		{
			mList.addFooterView(mFootView);
		}
	}
}
