/*
 * Collects image URLs and, in downLoadImage, turns each one into a Photo on the calling thread.
 * For each URL it asks IconManager for a cached file path; if the path is empty, it fetches the
 * image over the network and caches the decoded bitmap. Each Photo goes to the listener under its
 * position in the URL list and is stored at that position in the photos list, which is returned.
 * Once photos has at least as many entries as there are URLs, later calls replay the stored photos
 * to the listener without any network access.
 */
package com.elmevia.hxzts.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elmevia.hxzts.data.Photo;
import com.elmevia.hxzts.logic.IconManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownLoader {

    int downloadNo = 0;
    private List<String> imgUrl = null;
    private List<Photo> photos = null;
    private int nType;

    /**
     * len only sets the initial capacity of photos, and type is only stored.
     */
    public DownLoader(int len, int type) {
        System.out.println("count==" + len);
        setnType(type);
        imgUrl = new ArrayList<String>();
        photos = new ArrayList<Photo>(len);
    }

    /**
     * index is only logged; URLs keep their call order, and that order is the photo index.
     */
    public void addItem(String strURL, int index) {
        System.out.println("index =" + index + ";url =" + strURL);
        imgUrl.add(strURL);
    }

    /**
     * Skipped or failed URLs leave null or missing slots; for example, URLs [a, null, c] give [pa,
     * null, pc], but a failure on c leaves photos one entry short, so the next call fetches every
     * URL again.
     */
    public List<Photo> downLoadImage(
            final Photo.PhotoDownloadListener aphotoDownloadListener) {

        Log.i("photos", "" + photos.size());

        if (photos.size() < imgUrl.size()) {
            Bitmap bmp = null;
            InputStream is = null;
            System.out.println("LEN================" + imgUrl.size());
            for (int i = 0; i < imgUrl.size(); i++) {
                // Any exception for one URL is logged and skipped. The listener is not called for
                // it, and the loop moves on to the next URL.
                try {
                    // Null URLs are skipped without calling the listener.
                    if (imgUrl.get(i) == null || imgUrl.size() == 0) {
                        continue;
                    }
                    String filePath = IconManager.getInstance().getIcon(
                            imgUrl.get(i));
                    System.out.println("==filePath=" + filePath);
                    // An empty path means nothing is cached for this URL.
                    if (filePath.length() <= 0) {
                        Log.e("BD", "DownLoader : imgUrl.get(" + i + ") = "
                                + imgUrl.get(i));
                        URL url = new URL(imgUrl.get(i));
                        URLConnection conn = url.openConnection();
                        // Only a 5 s connect timeout is set; reads have no timeout.
                        conn.setConnectTimeout(5000);
                        conn.connect();
                        is = conn.getInputStream();
                        // decodeStream returns null for data it cannot decode, and that null goes
                        // on to setIcon and to Photo as it is.
                        bmp = BitmapFactory.decodeStream(is);
                        IconManager.getInstance().setIcon(imgUrl.get(i), bmp);
                        System.out
                                .println("=====================http url================");
                    } else {
                        System.out
                                .println("=====================url================");
                        bmp = BitmapFactory.decodeFile(filePath);
                    }

                    Photo photo = new Photo(bmp, i + "");
                    aphotoDownloadListener.onPhotoDownloadListener(i, photo);
                    // Pads with nulls so that set(i) is in range; for example, with i = 2 and size
                    // 0, three nulls are added before index 2 is replaced.
                    while (photos.size() <= i) {
                        photos.add(null);
                    }
                    photos.set(i, photo);
                } catch (Exception e) {
                    Log.e("BD", "DownLoader : failed for imgUrl.get(" + i + ")", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Replay path: only the listener is called, with the stored photos, nulls included.
            for (int i = 0; i < photos.size(); i++) {
                aphotoDownloadListener.onPhotoDownloadListener(i, photos.get(i));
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
}
