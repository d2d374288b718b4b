/*
 * Runs the home screen's data flow: it loads the paged product list and the topic header, then
 * opens the matching screen when an item is tapped. getHomePageData and next post message 1 to
 * myHandler, which requests a page; mainClassListResponse then fills or extends data, feeds the
 * adapter and starts a cover download. The first successful response posts message 2, which
 * requests the topic header, and topicTopResponse stores topicData and downloads its covers.
 * Subclasses supply the UI through updateNotice, cancelFooterView, updateReJianListData and
 * initHeader.
 */
package com.elmevia.hxzts.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.elmevia.hxzts.R;
import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TMainClassListData;
import com.elmevia.hxzts.data.TReportData;
import com.elmevia.hxzts.data.TTopicTopClasData;
import com.elmevia.hxzts.download.DownLoader;
import com.elmevia.hxzts.download.ImageDownLoader;
import com.elmevia.hxzts.list.ProductListAdapter;
import com.elmevia.hxzts.logic.DataManager;
import com.elmevia.hxzts.net.protocol.MainClassListCallback;
import com.elmevia.hxzts.net.protocol.MainClassListConn;
import com.elmevia.hxzts.net.protocol.ReportCallback;
import com.elmevia.hxzts.net.protocol.ReportConn;
import com.elmevia.hxzts.net.protocol.TopicTopClassCallback;
import com.elmevia.hxzts.net.protocol.TopicTopClassConn;
import com.elmevia.hxzts.view.Product;
import com.elmevia.hxzts.view.Search;
import com.elmevia.hxzts.view.Topic;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 主页面控制类
 */
public abstract class HomePageFunc extends MainFunc implements
        MainClassListCallback, TopicTopClassCallback, ReportCallback {

    /**
     * Starts at 1 and only next() raises it; the request runnable reads it when it runs, not when
     * it is posted.
     */
    private int pageNum = 1;
    /**
     * Holds every loaded page: a page-1 response replaces it and later pages are appended with
     * addList.
     */
    private TMainClassListData data;
    private ProductListAdapter adapter;
    /**
     * Static, so it is shared by all instances; it is rebuilt on page 1 and reused with a moved
     * start index for later pages.
     */
    private static ImageDownLoader downLoader;
    /**
     * Set after the first successful list response so that the adapter hand-off and the
     * topic-header request each happen only once.
     */
    private boolean bFrist = false;
    private boolean mIsLoading;

    public ListView mList = null;
    public TTopicTopClasData topicData;
    /**
     * Lock that lets only one list response at a time change data, adapter and downLoader.
     */
    private Object object = new Object();

    public TMainClassListData getData() {
        return data;
    }

    /**
     * Reuses the list and adapter cached in DataManager if any; otherwise shows the wait state and
     * requests the current page.
     */
    public void getHomePageData() {
        data = DataManager.getInstance().getMainClassData();
        if (data == null) {
            onWaitting();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = pageNum;
                    myHandler.sendMessage(message);
                }
            };
            // A TimerTask is a Runnable, so postDelayed runs it on the handler's thread after 10
            // ms; it then sends message 1 carrying pageNum.
            myHandler.postDelayed(timerTask, 10);
        } else {
            // Cached path: the adapter saved by an earlier response goes straight to the subclass
            // and no request is sent.
            adapter = DataManager.getInstance().getProductListAdapter();
            updateReJianListData(adapter);
        }

    }
    /**
     * 点击item跳转
     * @param position
     */
    public void getProductInfo(int position) {
        Log.e("BD", "HomePageFunc : getProductInfo : arg2 === " + position
                + "/" + data.count);
        // Navigation happens only when isWifi returns true; otherwise the tap is ignored.
        if (this.isWifi(HomePageFunc.this)) {
            // 跳转到产品详情界面
            if (null != data && data.count > position) {
                TData.mflag = false;
                Intent it = new Intent(HomePageFunc.this, Product.class);
                it.putExtra("bookid", data.books[position].id);
                // REORDER_TO_FRONT brings an existing Product activity to the front instead of
                // stacking a new one.
                it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(it);
            }
        }

    }
    /**
     * 点击专题
     * @param position
     */
    public void getTopic(int position) {

        if (this.isWifi(HomePageFunc.this) && topicData != null
                && position < topicData.topicInfoCount) {
            // Dispatches on the topic type: "1" opens Topic and logs the click, "4" opens Product
            // with productID, and any other type opens httpUrl in a viewer through ACTION_VIEW.
            if (topicData.topicInfos[position].type.equals("1")) {
                TData.mflag = false;
                Intent intent = new Intent(HomePageFunc.this, Topic.class);
                intent.putExtra("topicid", topicData.topicInfos[position].id);
                intent.putExtra("topicname",
                        topicData.topicInfos[position].topicName);
                intent.putExtra("topicbrief",
                        topicData.topicInfos[position].brief);
                startActivity(intent);
                // 专题点击日志
                ReportConn.getInstance().getReportData("3", "", "", "", "", "",
                        topicData.topicInfos[position].id, this,
                        isWifi(HomePageFunc.this));
            } else if (topicData.topicInfos[position].type.equals("4")) {
                TData.mflag = false;
                Intent intent = new Intent(HomePageFunc.this, Product.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("bookid",
                        topicData.topicInfos[position].productID);
                startActivity(intent);
            } else {
                TData.mflag = false;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse(topicData.topicInfos[position].httpUrl));
                startActivity(intent);
            }
        }

    }

    /***
     * 下一页
     * @return
     */
    public boolean next() {
        // Returns true while the first page is still pending, so the caller keeps treating more
        // data as possible.
        if (data == null) // 第一页还没回来
            return true;
        // Increments before the check: with sumPage 3, a call at pageNum 3 makes it 4 and returns
        // false, and pageNum stays 4.
        pageNum++;
        if (pageNum <= data.sumPage) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = pageNum;
                    myHandler.sendMessage(message);
                }
            };
            myHandler.postDelayed(timerTask, 10);
            return true;
        } else {

            return false;
        }

    }
    /**
     * 请求首页列表
     * @param nPage
     */
    private void getRejianList(int nPage) {
        System.out.println("首页请求数据");
        // The same 20 passed here is used as the per-page stride when cover indices are computed
        // in mainClassListResponse.
        MainClassListConn.getInstanct().getProductListZq("365", "20",
                nPage + "", this, isWifi(HomePageFunc.this));
    }


    private void getTopicTop() {
        TopicTopClassConn.getInstanct().getTopicTop("5", this,
                isWifi(HomePageFunc.this));

    }


    /**
     * Created on the thread that builds the activity, so both requests start from that thread;
     * what 1 requests the list page in arg1 and what 2 requests the topic header.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1: /* 请求热荐列表 */
                    getRejianList(msg.arg1);
                    break;
                case 2: /* 专题头 */
                    getTopicTop();
                    break;
            }
        }
    };
    /**
     * 取头条条数
     * @return
     */
    public int getBroadCount() {
        // Needs topicData, which is set only after a successful topicTopResponse.
        return topicData.broadCastCount;
    }
    /**
     * 取头条标题
     * @param pos
     * @return
     */
    public String getBroadTitile(int pos) {
        return this.topicData.broadCasts[pos].titile;
    }

    @Override
    public void reportResponse(TReportData data, boolean isTimeOut) {
        if (!isTimeOut && data != null) {
            System.out.println("专题点击日志===");
        }

    }

    @Override
    public void mainClassListResponse(TMainClassListData data, boolean isTimeOut) {
        synchronized (object) {
            // Clears the wait state on every response, success or failure, to match onWaitting in
            // getHomePageData.
            unWaitting();
            if (!isTimeOut && data != null) {
                // Page 1 starts over, with a new adapter and a downloader sized to that page's
                // count.
                if (data.nowPage == 1) {
                    this.data = data;
                    adapter = new ProductListAdapter(HomePageFunc.this, false);
                    downLoader = new ImageDownLoader(data.count, 0);
                    downLoader.setmStartIndex(0);
                } else {
                    if(null != downLoader  && data != null && this.data != null){
                        if(data == null){
                            return;
                        }
                        // The start index is set to the old count before appending; with 20 items
                        // loaded, page 2's covers begin at 20.
                        downLoader.setmStartIndex(this.data.count);
                        this.data.addList(data);
                    }else{
                        // With no earlier page or downloader, the response is dropped and the
                        // adapter is left alone.
                        return;
                    }
                }

                // 保存数据
                DataManager.getInstance().setMainClassData(this.data);
                // Iterates over this page's books only, the parameter and not the merged list.
                for (int i = 0; i < data.count; i++) {
                    // The episode label is, for example, count 30 with state "已完结", which gives
                    // "30集全".
                    String items = data.books[i].count + "集";
                    if (TextUtils.equals(data.books[i].state, "已完结"))
                        items += "全";
                    boolean isUpdate = true;
                    if (TextUtils.equals(data.books[i].update, "true"))
                        isUpdate = true;
                    else
                        isUpdate = false;
                    adapter.addItem(
                            data.books[i].title,
                            getResources().getString(R.string.author)
                                    + data.books[i].author,
                            getResources().getString(R.string.audio)
                                    + data.books[i].announcer, items,
                            isUpdate);
                    // Index of the cover in the whole list: page 2 with i = 3 gives (2 - 1) * 20 +
                    // 3 = 23.
                    downLoader.addItem(data.books[i].cover, (data.nowPage - 1)
                            * 20 + i);
                }
                adapter.notifyDataSetChanged();
                // 首页热荐数据如果只得到一页，那么取消尾部
                if (data.sumPage == 1) {
                    cancelFooterView();
                }
                // Each page gets its own task, which downloads from the shared static downLoader.
                new ProductDownloadTask(adapter, downLoader).execute();
                // 保存网络请求回来的热荐数据
                DataManager.getInstance().setProductListAdapter(adapter);
                if (!bFrist) {
                    updateReJianListData(adapter);
                    bFrist = true;
                    // 得到首页热荐数据以后再请求头条数据
                    Message msg = new Message();
                    msg.what = 2;
                    myHandler.sendMessage(msg);
                }
            } else {
                gotoToast(HomePageFunc.this, "无法连接到网络，请检查网络配置！");
            }
        }

    }

    @Override
    public void topicTopResponse(TTopicTopClasData data, boolean isTimeOut) {
        // Timeouts and null data are ignored and the previous topicData is kept.
        if (!isTimeOut && data != null) {
            this.topicData = data;
            DownLoader downLoader = new DownLoader(data.topicInfoCount, 1);
            for (int i = 0; i < data.topicInfoCount; i++) {
                // Each topic cover is queued under its topic position.
                downLoader.addItem(data.topicInfos[i].cover, i);
            }
            new TopicDownloadTask(downLoader).execute();
            // Called as soon as the download starts, not when it finishes.
            updateNotice();

        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    //子类继承方法
    public abstract void updateNotice();


    public abstract void cancelFooterView();

    public abstract void updateReJianListData(ProductListAdapter adapter);
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    class ProductDownloadTask extends
            AsyncTask<Void, Photo, Void> implements Photo.PhotoDownloadListener {

        /**
         * nPos queues list positions from the background listener so the UI-thread update can
         * match each published photo to its row.
         */
        private ProductListAdapter adapter;
        private ImageDownLoader downLoader;
        private Vector<Integer> nPos;

        public ProductDownloadTask(ProductListAdapter adapter,
                                   ImageDownLoader downLoader) {
            this.adapter = adapter;
            this.downLoader = downLoader;
            nPos = new Vector<Integer>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Blocks the background thread while the downloader calls onPhotoDownloadListener for
            // each image.
            downLoader.downLoadImage(this);
            return null;
        }

        @Override
        public void onProgressUpdate(Photo... photos) {
            for (int i = 0, count = photos.length; i < count; i++) {
                Photo photo1 = photos[i];
                // Takes the oldest queued position, which relies on photos arriving in the order
                // their positions were queued.
                adapter.addPhoto(nPos.elementAt(0), photo1);
                nPos.remove(0);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPhotoDownloadListener(int pos, Photo photo) {
            // Null photos and anything after cancellation are skipped, so nothing is queued for
            // them.
            if (photo != null && !isCancelled()) {
                nPos.add(pos);
                publishProgress(photo);
            }
        }

    }

    class TopicDownloadTask extends
            AsyncTask<Void, Photo, Void> implements Photo.PhotoDownloadListener {

        private DownLoader downLoader;

        public TopicDownloadTask(DownLoader downLoader) {
            this.downLoader = downLoader;
        }

        @Override
        protected Void doInBackground(Void... params) {
            downLoader.downLoadImage(this);
            return null;
        }

        @Override
        public void onProgressUpdate(Photo... photos) {
            for (int i = 0, count = photos.length; i < count; i++) {
                Photo photo2 = photos[i];
                // The header slot comes from the photo's name parsed as an int.
                initHeader(photo2.getBm(),
                        Integer.parseInt(photo2.getName()));
            }
        }

        @Override
        public void onPhotoDownloadListener(int pos, Photo photo) {
            if (photo != null && !isCancelled()) {
                publishProgress(photo);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public abstract void initHeader(Bitmap bmp, int p);

    /**
     * Stretches the bitmap to the display width and to 1.2 times the height of the topictitleimg
     * resource. For example, display width 720, a 360x200 image and a reference height of 250 give
     * scales of 2.0 and 1.5, so the result is 720x300. A zero dimension returns the input
     * unchanged.
     */
    public Bitmap setBitmapBig(Bitmap bmp, double scale) {
        int bitmapWidth = bmp.getWidth();
        int bitmapHeight = bmp.getHeight();

        if (bitmapWidth != 0 && bitmapHeight != 0) {

            Bitmap bm = BitmapFactory.decodeResource(getResources(),
                    R.drawable.topictitleimg);// 以标题图的尺寸作参考
            float f_bm = (float) (bm.getHeight() * 1.2);
            float scaleWidth = ((float) TData.getInstance().DisplayWidth / bitmapWidth);
            float scaleHeight = (f_bm / bitmapHeight);

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);// 使用预设尺寸比例缩放位图
            return Bitmap.createBitmap(bmp, 0, 0, bitmapWidth, bitmapHeight,
                    matrix, true);
        } else {
            return bmp;
        }

    }

    public void gotoSearch() {

        // As with the other navigations, nothing happens unless isWifi returns true.
        if (this.isWifi(HomePageFunc.this)) {
            TData.mflag = false;
            Intent intent = new Intent(HomePageFunc.this, Search.class);
            startActivity(intent);
        }

    }

}
