/*
 * Activity for a product's detail page: it shows the title, cover, author, narrator, price and
 * description, and a paged list of audio episodes. onCreate binds the views in init and then asks
 * the ProductFunc base to load data for the launching intent; the base fills productInfoData and
 * productAudioListDatas and calls back updateProductData and updateAudioList to draw them. Episode
 * lists are kept per index (0 or 1), and the spin button switches between the two when the product
 * has the isQX flag. Scrolling to the last row asks the base for the next page through next(), and
 * the "see more" footer is removed once no page is left.
 */
package com.elmevia.hxzts.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.controller.ProductFunc;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.list.AudioListAdapter;
import com.elmevia.hxzts.logic.BackCallback;
import com.elmevia.hxzts.logic.IconManager;
import com.elmevia.hxzts.logic.PlayDataManager;
import com.elmevia.hxzts.window.PlayMediaDialog;

/**
 * 产品详情页
 */

public class Product extends ProductFunc implements View.OnClickListener, BackCallback {
    /**
     * Log tag used by this activity's error-level trace messages.
     */
    static String TAG = "Product";

    /**
     * Action buttons; each tap goes through onClick, which does nothing while isDataNull() reports
     * that no product data is loaded yet.
     */
    private ImageView mCollect = null;
    private ImageView mDownload = null;
    private ImageView mShare = null;
    private ImageView mComment = null;
    private ImageView mHomePage = null;

    /**
     * Header views, filled by updateProductData; mBookCover is looked up there instead of in init.
     */
    private ImageView mBookCover = null;
    private TextView mBookName = null;
    private TextView mAuthor = null;
    private TextView mAudio = null;
    private TextView mPrice = null;
    private TextView mName = null;
    private ImageView mPlay = null;
    private TextView mTotal = null;

    /**
     * Views in the expandable detail panel, also filled by updateProductData.
     */
    private TextView mDetailType = null;
    private TextView mDetailAuthor = null;
    private TextView mDetailAudio = null;
    private TextView mDetailHit = null;
    private TextView mDetailJianjie = null;
    private ImageView mDetail = null;

    /**
     * mMore holds the current footer so cancelFooterView and the scroll listener can remove
     * exactly that view.
     */
    private ImageView mBack = null;
    private ListView mList = null;
    private View mMore = null;

    private ImageButton mSpin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds the content, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product);
        // Removes the window's own background drawable so only the layout paints the page.
        this.getWindow().setBackgroundDrawable(null);
        // init must run first, because the data callbacks write into the views it looks up.
        init();
        getProductData(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e(TAG, "onNewIntent");
        // A new product starts on list index 0, and setIntent makes later getIntent calls return
        // this new intent rather than the first one.
        setQXindex(0);
        this.setIntent(intent);
        getProductData(this.getIntent());
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the page, so purchase state, the episode list and the
        // last-played label reflect anything changed on other screens.
        isBuy();
        RefreshList();
        getPlayRecord();
        super.onResume();
    }

    private void getPlayRecord() {
        Log.e(TAG, "getPlayRecord");
        // productInfoData is still null until product data has been set, and then the label is
        // left as it is.
        if (productInfoData != null) {
            Log.e(TAG, "productInfoData != null");
            mName.setText(getPlayRecord(productInfoData.id));
        }
    }

    private void init() {
        myview_layout3 = (RelativeLayout) findViewById(R.id.myview_layout3);
        myview_layout2 = (LinearLayout) findViewById(R.id.myview_layout2);

        mTotal = (TextView) findViewById(R.id.myview_total);
        mSpin = (ImageButton) findViewById(R.id.spin);
        mSpin.setOnClickListener(this);
        mList = (ListView) findViewById(R.id.myview_list);
        // The footer is added here, before updateAudioList sets any adapter on the list.
        mList.setOnScrollListener(new onScollerDownList());
        mList.addFooterView(initFooterView());
        scrollView = (ScrollView) findViewById(R.id.myview_scroll);
        scrollView.setVerticalScrollBarEnabled(false);

        mDetail = (ImageView) findViewById(R.id.Detail);
        mDetail.setBackgroundResource(R.drawable.detailbt);
        mDetail.setOnClickListener(this);
        mBookName = (TextView) findViewById(R.id.ProductTitle);
        mAuthor = (TextView) findViewById(R.id.myview_author);
        mAudio = (TextView) findViewById(R.id.myview_audio);
        mPrice = (TextView) findViewById(R.id.myview_price);
        mName = (TextView) findViewById(R.id.myview_heard);
        mPlay = (ImageView) findViewById(R.id.myview_play);
        mPlay.setOnClickListener(this);

        mDetailType = (TextView) findViewById(R.id.myview_tv11);
        mDetailAuthor = (TextView) findViewById(R.id.myview_tv12);
        mDetailAudio = (TextView) findViewById(R.id.myview_tv13);
        mDetailHit = (TextView) findViewById(R.id.myview_tv14);
        mDetailJianjie = (TextView) findViewById(R.id.myview_tv15);

        mIntroduct = (ImageView) findViewById(R.id.Detail);
        mIntroduct.setOnClickListener(this);
        mCollect = (ImageView) findViewById(R.id.Collect);
        mCollect.setOnClickListener(this);
        mDownload = (ImageView) findViewById(R.id.Download);
        mDownload.setOnClickListener(this);
        mShare = (ImageView) findViewById(R.id.Share);
        mShare.setOnClickListener(this);
        mComment = (ImageView) findViewById(R.id.Discuss);
        mComment.setOnClickListener(this);
        mHomePage = (ImageView) findViewById(R.id.ProductHomePage);
        mHomePage.setOnClickListener(this);
        mBack = (ImageView) findViewById(R.id.ProductBack);
        mBack.setOnClickListener(this);
        // The page always opens on list index 0, matching the spin icon chosen by
        // updateSpinState(0).
        setQXindex(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myview_play:
                if (!isDataNull()) {
                    gotoPlay();
                }
                break;
            case R.id.Detail:
                if (!isDataNull()) {
                    gotoIntroduct();
                }
                break;
            case R.id.Collect:
                if (!isDataNull()) {
                    gotoCollect();
                }
                break;
            case R.id.Download:
                if (!isDataNull()) {
                    gotoDownload();
                }
                break;
            case R.id.Share:
                // bIsShare is cleared before sharing, so further taps are ignored until it is set
                // true again.
                if (!isDataNull() && bIsShare) {
                    bIsShare = false;
                    gotoShare();
                }
                break;
            case R.id.Discuss:
                if (!isDataNull()) {
                    gotoDiscuss();
                }
                break;
            case R.id.spin:
                // Switching only happens on Wi-Fi, when the product has the isQX flag and while no
                // list page is on its way, as that page is stored under the current index. The
                // index toggles between 0 and 1.
                if (isWifi(this) && productInfoData != null && productInfoData.isQX && !m_IsLoaging) {
                    if (getQXindex() == 0) {
                        setQXindex(1);
                    } else {
                        setQXindex(0);
                    }
                    // A null entry means the list for the new index has not been fetched, so it is
                    // requested; otherwise the stored list is shown again through
                    // getAudioListAdapter.
                    if (productAudioListDatas.get(getQXindex()) == null) {
                        getProductListData();
                    } else {
                        updateAudioList(getAudioListAdapter());
                    }
                    // The icon follows the index just chosen, also when the list for it is still
                    // loading.
                    updateSpinState(getQXindex());
                }
                break;
            case R.id.ProductBack:
                // Clears the shared TData.mflag before closing the page.
                TData.mflag = false;
                finish();
                break;
            case R.id.ProductHomePage:
                gotoHomePage();
                break;
        }
    }

    /**
     * Index 0 shows the productlcbt icon; any other value shows productqxbt.
     */
    public void updateSpinState(int index) {
        if (index == 0) {
            mSpin.setBackgroundResource(R.drawable.productlcbt);
        } else {
            mSpin.setBackgroundResource(R.drawable.productqxbt);
        }
    }

    /**
     * Inflates a new footer on each call and stores it in mMore, so a later removeFooterView
     * targets the most recent one.
     */
    public View initFooterView() {
        mMore = getLayoutInflater().inflate(R.layout.seemore, null);
        return mMore;
    }

    @Override
    public void updateProductData() {
        mBookName.setText(productInfoData.title);
        mBookName.requestFocus();
        mBookCover = (ImageView) findViewById(R.id.myview_cover);

        Bitmap mCover;
        // Cover order: a local file path from IconManager when it is non-empty, else getConnimage
        // for the cover value; with no cover the bundled playingbookimg placeholder is used.
        if (productInfoData.cover != null) {
            String localCover = IconManager.getInstance().getIcon(productInfoData.cover);
            if (!TextUtils.isEmpty(localCover)) {
                mCover = BitmapFactory.decodeFile(localCover);
            } else {
                mCover = IconManager.getInstance().getConnimage(productInfoData.cover);
            }
        } else {
            mCover = BitmapFactory.decodeResource(getResources(), R.drawable.playingbookimg);
        }
        mBookCover.setBackgroundDrawable(new BitmapDrawable(mCover));

        // Header names are cut to five characters plus "...", e.g. "ABCDEFGH" shows as "ABCDE...";
        // the detail panel below shows the full name.
        if (productInfoData.author.length() > 5) {
            mAuthor.setText(getResources().getString(R.string.author) + productInfoData.author.substring(0, 5) + "...");
        } else {
            mAuthor.setText(getResources().getString(R.string.author) + productInfoData.author);
        }
        if (productInfoData.announcer.length() > 5) {
            mAudio.setText(getResources().getString(R.string.audio) + productInfoData.announcer.substring(0, 5) + "...");
        } else {
            mAudio.setText(getResources().getString(R.string.audio) + productInfoData.announcer);
        }
        String m_Price = "价格：" + productInfoData.totlePrice;

        // isFee "B" marks a purchased product and adds the purchased note after the price.
        if (productInfoData.isFee.equals("B")) {
            m_Price = m_Price + " (已购买)";
        }
        mPrice.setText(m_Price);
        mDetailType.setText("类别：" + productInfoData.className);
        mDetailAuthor.setText(getResources().getString(R.string.author) + productInfoData.author);
        mDetailAudio.setText(getResources().getString(R.string.audio) + productInfoData.announcer);

        // State and play count go on two lines of the same TextView.
        String state_point = "状态：" + productInfoData.state + "\n" + "点播：" + productInfoData.playCount;
        mDetailHit.setText(state_point);
        mDetailJianjie.setText("简介：" + TData.getInstance().stringFilter(productInfoData.brief));
        mTotal.setText("分集列表" + " 共" + productInfoData.audiocount + "集(" + productInfoData.state + ")");

        mName.setText(getPlayRecord(productInfoData.id));
        // The spin button and its parent are shown only for isQX products; INVISIBLE keeps their
        // space in the layout.
        if (productInfoData.isQX) {
            mSpin.setVisibility(View.VISIBLE);
            ((View) mSpin.getParent()).setVisibility(View.VISIBLE);
        } else {
            mSpin.setVisibility(View.INVISIBLE);
            ((View) mSpin.getParent()).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void updateAudioList(AudioListAdapter adapter) {
        mList.setAdapter(adapter);
        mList.requestFocus();
        mList.setClickable(true);
        mList.setFocusable(true);
        mList.setOnScrollListener(new onScollerDownList());
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Positions at or above count, such as the footer row after the items, are
                // ignored.
                if (!isDataNull() && arg2 < productAudioListDatas.get(getQXindex()).count) {
                    // A row plays when the audio's isFee is "Y" or "B" or the whole product's
                    // isFee is "B"; any other row goes to the payment page.
                    if (productAudioListDatas.get(getQXindex()).audios[arg2].isFee.equals("Y")
                            || productAudioListDatas.get(getQXindex()).audios[arg2].isFee.equals("B")
                            || productInfoData.isFee.equals("B")) {
                        // With no audio id held by PlayDataManager, or when this row's audio is
                        // the one held, playback starts directly; otherwise a PlayMediaDialog is
                        // shown for that row.
                        if (PlayDataManager.getInstance().getAudioId().equals("")) {
                            gotoListPlay(arg2);
                        } else if (PlayDataManager.getInstance().isPlaying(productAudioListDatas.get(getQXindex()).audios[arg2].id)) {
                            gotoListPlay(arg2);
                        } else {
                            new PlayMediaDialog(Product.this, R.style.MyDialog, arg2, true).show();
                        }
                    } else {
                        TData.getInstance().gotoPay(Product.this);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Fills the options menu from secondmenu; onOptionsItemSelected handles its four items.
        inflater.inflate(R.menu.secondmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.MENU_LISTEN:
                gotoMyListen(this);
                break;
            case R.id.MENU_DOWNLOAD:
                gotoMyDownload(this);
                break;
            case R.id.MENU_TIMEEXIT:
                gotoTimeExit(this, false);
                break;
            case R.id.MENU_PLAY:
                gotoPlay(this);
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void cancelFooterView() {
        mList.removeFooterView(mMore);
    }

    @Override
    public void addFooterView() {
        // Adds a footer only when the list has none, so repeated calls never stack several
        // footers.
        if (mList.getFooterViewsCount() <= 0)
            mList.addFooterView(initFooterView());
    }

    /**
     * 切换到前一页，按返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first resets the page data and calls finishActivity, then the key is still passed
        // on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // resetData runs before finishActivity, so the page's data is cleared before the activity
        // is closed.
        resetData();
        finishActivity(this);
    }

    /**
     * Loads the next page when scrolling stops with the last row in view.
     */
    class onScollerDownList implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The last position is the footer while it is attached, so reaching the footer
                // asks next() for another page; false means none is left, so the footer is removed
                // and a toast says the bottom was reached.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (!next()) {
                        mList.removeFooterView(mMore);
                        gotoToast(Product.this, "已加载到底部。");
                    }
                }
            }
        }
    }

}
