/*
 * Like DownLoader, turns queued image URLs into Photo objects on the calling thread, using
 * IconManager's cached file when one exists and otherwise fetching the image through
 * getBitmapFromUrl. It begins at mStartIndex, so a caller can process only URLs added since an
 * earlier pass. Each Photo reaches the caller only through the listener; the returned list is the
 * one created in the constructor, and downLoadImage does not add to it.
 */
package com.elmevia.hxzts.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.logic.IconManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageDownLoader {
    int downloadNo = 0;
    private List<String> imgUrl = null;
    private List<Photo> photos = null;
    private int nType;
    /**
     * Index of the first URL to process, 0 unless set; for example, with 10 URLs and a start of 6,
     * only indexes 6 to 9 are processed, and their photos keep those indexes.
     */
    private int mStartIndex;
    private static String TAG = "ImageDownLoader";

    public ImageDownLoader(int len, int type) {
        System.out.println("count==" + len);
        setnType(type);
        imgUrl = new ArrayList<String>();
        photos = new ArrayList<Photo>(len);
    }

    /**
     * index is only logged; the URL's place in the list comes from call order.
     */
    public void addItem(String strURL, int index) {
        System.out.println("index =" + index + ";url =" + strURL);
        imgUrl.add(strURL);
    }

    public void setmStartIndex(int mStartIndex) {
        this.mStartIndex = mStartIndex;
    }

    public List<Photo> downLoadImage(
            final Photo.PhotoDownloadListener aphotoDownloadListener) {
        Log.e(TAG, "mStartIndex = " + mStartIndex);
        Log.e(TAG, "this.imgUrl.size() = " + imgUrl.size());
        // If the start is at or past the end of the list, no listener calls are made.
        if (mStartIndex < imgUrl.size()) {
            Bitmap bmp = null;
            System.out.println("LEN================" + imgUrl.size());
            for (int i = mStartIndex; i < imgUrl.size(); i++) {
                if (imgUrl.get(i) == null || imgUrl.size() == 0) {
                    continue;
                }
                String filePath = IconManager.getInstance().getIcon(
                        imgUrl.get(i));
                System.out.println("==filePath=" + filePath);

                if (filePath.length() <= 0) {
                    // getBitmapFromUrl returns null on failure; only a non-null bitmap is cached,
                    // but a Photo wrapping the null still goes to the listener.
                    bmp = getBitmapFromUrl(imgUrl.get(i));
                    if (bmp != null) {
                        IconManager.getInstance().setIcon(imgUrl.get(i), bmp);

                    }
                } else {
                    bmp = BitmapFactory.decodeFile(filePath);
                }

                Photo photo = new Photo(bmp, i + "");
                aphotoDownloadListener.onPhotoDownloadListener(i, photo);
            }
        }
        return photos;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    public int getnType() {
        return nType;
    }


    /**
     * Opens a connection with a 5 s connect timeout and decodes the response into a bitmap. It
     * returns null when the URL is malformed, when an IOException occurs, or when the data cannot
     * be decoded.
     */
    public Bitmap getBitmapFromUrl(String urlString) {
        Log.e("BD", "getBitmapFromUrl : urlString = " + urlString);
        Bitmap bm = null;
        URL url;
        HttpURLConnection conn = null;
        InputStream iStream = null;
        try {
            url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(5000);
            conn.connect();
            iStream = conn.getInputStream();
            bm = BitmapFactory.decodeStream(iStream);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            conn.disconnect();
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }

        // On the success path, closes the stream and then drops the connection.
        if (iStream != null) {
            try {
                iStream.close();
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }
}
