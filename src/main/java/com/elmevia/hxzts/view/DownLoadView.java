/*
 * Shows the user's downloads as a two-page ViewPager: page 0 lists finished downloads and page 1
 * lists active ones. The current page index is kept through getCurrentPageIndex and
 * setCurrentPageIndex from DownLoadFunc, and it drives the tab images, which list receives an
 * adapter, and which edit action the delete button runs. DownLoadFunc fills the pages by calling
 * updateRecordList, initDownloadAdapter, noListData and hasListData. onPause unbinds the service
 * and the audio broadcast receiver. Leaving the screen either goes to ViewNavigarion directly or
 * first stops the offline player and asks in a BackDialog whether to keep playing.
 */
package com.elmevia.hxzts.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.DownLoadFunc;
import com.elmevia.hxzts.controller.OffPlayFunc;
import com.elmevia.hxzts.controller.ViewNavigarion;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.DownLoadViewPageAdapter;
import com.elmevia.hxzts.list.DownloadingAdapter;
import com.elmevia.hxzts.list.MyListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.window.BackDialog;
import com.elmevia.hxzts.window.ExitDialog;

import java.util.ArrayList;

//下载列表
public class DownLoadView extends DownLoadFunc implements BackCallback {
    static String TAG = DownLoadView.class.getSimpleName();

    private ImageButton downloaded;
    private ImageButton downloading;
    private ImageButton delete;

    private LayoutInflater inflater;
    private ArrayList<ListView> lists;
    private ViewPager viewPager;
    /**
     * Copied from TData in init; when it is set, onDestroy skips unregisterNetWorkReceiver.
     */
    private boolean mIsViewNavigarion;
    private Context mContext;
    /**
     * True while the back dialog is showing; onResume skips reloading the page during that time,
     * and the dismiss listener clears it.
     */
    private boolean bDialogShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow();
        //隐藏屏幕上方的标题栏 要设置在setContentView()之前
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download);
        getWindow().setBackgroundDrawable(null);

        inflater = LayoutInflater.from(this);
        mContext = this;
        init();
    }

    @Override
    protected void onResume() {
        if (!bDialogShow)
            setViewPage(getCurrentPageIndex());
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");

        Log.e(TAG, "停止广播");
        unBindService();
        // Both are undone in onPause, so the service binding and the broadcast receiver are only
        // active while the screen is in front.
        unRegisterAudioDownLoadBroadCastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (!mIsViewNavigarion) {
            unRegisterNetWorkReceiver();
        }
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    //初始化操作
    private void init() {
        initTilte();
        // The order matters: the index must be read before initViewPage calls setCurrentItem, and
        // lists must be filled before the pager adapter is built from it.
        initCurrentIndex();
        initComponent();
        initListView();
        initViewPage();
        setCheckedState(getCurrentPageIndex());
        hideDowningDeleted(1);
        registerNetWorkState();

        if (TData.getInstance().isViewNavigarion) {
            mIsViewNavigarion = true;
        }
    }

    //初始化当前页的索引
    private void initCurrentIndex() {
        // The caller picks the opening page with the "index" extra; without it the
        // finished-downloads page (0) opens.
        int index = this.getIntent().getIntExtra("index", 0);
        setCurrentPageIndex(index);
    }

    //初始化标题栏
    private void initTilte() {
        TextView titleView = (TextView) findViewById(R.id.topbar2_tv1);
        titleView.setText("我的下载");
    }

    //设置控件的监听
    private void initComponent() {
        myOnClickListener mClickListener = new myOnClickListener();
        downloaded = (ImageButton) findViewById(R.id.downloaded);
        downloaded.setOnClickListener(mClickListener);
        downloading = (ImageButton) findViewById(R.id.downloading);
        downloading.setOnClickListener(mClickListener);
        delete = (ImageButton) findViewById(R.id.delete);
        delete.setOnClickListener(mClickListener);

        ImageButton back = (ImageButton) findViewById(R.id.topbar2_ib1);
        back.setOnClickListener(mClickListener);
    }

    //初始化,设置viewpage   downloading lists
    private void initListView() {
        lists = new ArrayList<ListView>();
        initAddViewpage();
    }

    private void initViewPage() {
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        // The adapter gets the same lists object, so a ListView inserted by addViewpage later is
        // seen by the pager.
        DownLoadViewPageAdapter viewPageAdapter = new DownLoadViewPageAdapter(lists);
        viewPager.setAdapter(viewPageAdapter);

        MyOnPageChangeListener mOnPageChangeListener = new MyOnPageChangeListener();
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        viewPager.setCurrentItem(getCurrentPageIndex());
        viewPager.setOffscreenPageLimit(0);
    }

    /**
     * Index 0 shows the finished tab in its selected image, and index 1 shows the active tab
     * selected; any other index leaves both images unchanged.
     */
    public void setCheckedState(int index) {
        switch (index) {
            case 0:
                downloaded.setBackgroundResource(R.drawable.downloaded1);
                downloading.setBackgroundResource(R.drawable.downloading);
                break;
            case 1:
                downloaded.setBackgroundResource(R.drawable.downloaded);
                downloading.setBackgroundResource(R.drawable.downloading1);
                break;
        }
    }

    /**
     * 加载成功的点击事件
     * 正在下载的点击事件
     * 删除的点击事件
     * 返回的点击事件
     */
    class myOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.downloaded:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.downloading:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.delete:
                    // The delete button toggles edit mode in a different way on each page:
                    // toogleEdit on the finished page and transactToogleEditState on the active
                    // page.
                    if (getCurrentPageIndex() == 0) {
                        toogleEdit();
                    } else {
                        transactToogleEditState();
                    }
                    break;
                case R.id.topbar2_ib1:
                    back();
                    break;
            }
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Log.e(TAG, "滑动选中的 arg0 = " + arg0);
            // A swipe and a tab tap both end here: setCurrentItem on a tab click also triggers
            // onPageSelected, so the index, tab images, page data and delete state stay in step.
            setCurrentPageIndex(arg0);
            setCheckedState(arg0);
            setViewPage(arg0);
            hideDowningDeleted(arg0);
        }
    }

    /**
     * 更新下载记录ListView的数据源,这个数据源必须是MyListAdapter或者是子类
     * 并设置适配器.
     */
    public void updateRecordList(MyListAdapter adapter) {
        // Sets the adapter on whichever list is current, so the caller must call this while the
        // records page is selected.
        lists.get(getCurrentPageIndex()).setAdapter(adapter);

    }

    /**
     * 初始化设置viewpage的项
     */
    public void addViewpage(int index) {
        ListView list = (ListView) inflater.inflate(R.layout.downloadviewlistview, null);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> args0, View arg1, int position, long arg3) {
                // index is captured when the list is created, so every row click reports its page
                // and row to onClick(int, int) from DownLoadFunc.
                onClick(index, position);
            }
        });
        // ArrayList.add(index, ...) inserts and shifts later entries; adding 0 and then 1 to an
        // empty list gives [page0, page1], and an index above the size throws
        // IndexOutOfBoundsException.
        lists.add(index, list);
    }

    /**
     * ListView中没有数据的时候的情况
     */
    public void noListData(int index) {
        Log.e(TAG, "无数据，提供无数据图片");
        int resid = 0;
        switch (index) {
            case 0:
                resid = R.drawable.noloadedrecord;
                break;
            case 1:
                resid = R.drawable.noloadingrecord;
                break;
        }
        // An index other than 0 or 1 leaves resid at 0, which clears the list background instead
        // of setting an empty-state image.
        lists.get(index).setBackgroundResource(resid);
        // The delete button and its parent bar are hidden while a page has no data; hasListData
        // shows them again.
        delete.setVisibility(View.GONE);
        ((View) delete.getParent()).setVisibility(View.GONE);
    }

    /**
     * 更新下载列表的Adapter
     */
    public void initDownloadAdapter(DownloadingAdapter adapter) {
        lists.get(getCurrentPageIndex()).setAdapter(adapter);
    }

    /**
     * 初始化设置viewpage
     */
    public void initAddViewpage() {
        addViewpage(0);
        addViewpage(1);
    }

    /**
     * ListView有数据的情况
     */
    public void hasListData(int index) {
        // Clearing the background removes the empty-state image set by noListData.
        lists.get(index).setBackgroundDrawable(null);
        delete.setVisibility(View.VISIBLE);
        ((View) delete.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * 当进入正在下载界面的时候
     */
    public void gotoDownloadingView() {
        addViewpage(1);
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                // Back is always consumed here and routed through back(), so it follows the same
                // network checks as the top-bar button.
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 创建菜单
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.listmenu, menu);
        return true;
    }

    //菜单项
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.MENU_EXIT:
                TData.mflag = false;
                if (TData.isgohead) {
                    // The third ExitDialog argument is the opposite of TData.isgohead, and
                    // TData.mflag is cleared before the dialog shows.
                    new ExitDialog(this, R.style.MyDialog, false, true).show();
                } else {
                    new ExitDialog(this, R.style.MyDialog, true, true).show();
                }
                break;
            case R.id.MENU_CLEANLIST:
                clearDownloadData();
                break;
        }
        return true;
    }

    public void BackCallbackResponse(int type) {
        if (type == BackDialog.CLOSED_TIME) {
            MySoftSet soft = new MySoftSet();
            // BackDialog reports which choice was made through type; CLOSED_TIME stops the timer
            // through a new MySoftSet.
            soft.stoptime();
        } else if (type == BackDialog.OFF_FINDNET) {

            if (isWifi(this)) {
                TData.mflag = false;
                Intent play = new Intent(DownLoadView.this, com.elmevia.hxzts.view.Play.class);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing Play instance to the front of
                // the task instead of stacking a new one; nothing happens when not on Wi-Fi.
                play.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(play);
            }
        }
    }

    /**
     * 返回
     */
    public void back() {
        // Without a network, back only shows a toast and the user stays on this screen.
        if (!isNet(this)) {
            //无网络，提示设置网络连接
            gotoToast(this, "无法连接到网络，请设置您的网络连接");
        } else
        {
            Log.e(TAG, "有网络");
            if (TData.getInstance().playOffHandler != null) {
                Log.e(TAG, "TData.getInstance().playOffHandler != null");
                TData.getInstance().playOffHandler.sendEmptyMessage(OffPlayFunc.STOP_RESET);
                // The handler is cleared once STOP_RESET is sent, so a second back press takes the
                // plain navigation branch below.
                TData.getInstance().playOffHandler = null;
                Dialog dialog = new BackDialog(this,
                        R.style.MyDialog,
                        "发现可用的网络，是否需要继续播放本地文件？",
                        BackDialog.OFF_FINDNET);
                dialog.setCancelable(true);
                // Cancelling the dialog, for example with the back key, leaves for ViewNavigarion;
                // a cancel also fires the dismiss listener, which resets bDialogShow.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.e(TAG, "onCancel");
                        Intent intent = new Intent();
                        intent.setClass(DownLoadView.this, ViewNavigarion.class);
                        startActivity(intent);
                        hideDowningDeleted(1);
                        finishActivity(DownLoadView.this);
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bDialogShow = false;
                    }
                });
                dialog.show();
                // Set after show() so that onResume, which may run while the dialog is up, does
                // not reload the page.
                bDialogShow = true;

            } else {
                Intent intent = new Intent();
                intent.setClass(this, ViewNavigarion.class);
                startActivity(intent);
                hideDowningDeleted(1);
                finishActivity(this);
                TData data = TData.getInstance();
                data.gotoStopTime();
            }
        }
    }
}
