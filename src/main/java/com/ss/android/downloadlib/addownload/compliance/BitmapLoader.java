/*
 * Keeps a process-wide LRU cache of small bitmaps and hands them to callers through callbacks. A
 * caller registers a callback with attachCallback; loadBitmap either serves the cached bitmap or
 * downloads the image on a background task, decodes it at reduced size, records an event with its
 * dimensions and caches it. A chained step then takes the waiting callback out of the pending map
 * and delivers the result. Both the cache and the pending map are shared by all callers through
 * the single instance.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.event.AdEventLogger;
import com.ss.android.downloadlib.logging.DownloadLogger;
import com.ss.android.downloadlib.stats.AsyncTask2;
import com.ss.android.downloadlib.stats.ByteSizeFormatter;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.network.IDownloadHttpConnection;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.LruCache;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BitmapLoader extends LruCache<Long, Bitmap> {

    /**
     * Soft references let an otherwise unreferenced callback be collected; a cleared reference is
     * dropped without any call. Only one callback is kept per id, so registering again replaces
     * the earlier one.
     */
    private final Map<Long, SoftReference<BitmapCallback>> pending = new HashMap<>(); // 加载中的，等待回调的

    /**
     * Divides each dimension by its target and keeps the smaller rounded ratio, so neither side
     * falls below the target. Example: a 600x450 image with target 150 gives round(4.0)=4 and
     * round(3.0)=3, so 3. Negative dimensions from a failed bounds decode also give 1.
     */
    private static int calculateSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        int width = options.outWidth;
        int height = options.outHeight;
        // 图片不大于目标尺寸时不缩放，否则取宽高缩放比中较小者
        if (width <= reqWidth && height <= reqHeight) {
            return 1;
        } else {
            return Math.min(Math.round((float) width / (float) reqWidth),
                    Math.round((float) height / (float) reqHeight));
        }
    }

    private BitmapLoader() {
        super(8, 8);
    }

    public static BitmapLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Delivers at once on a cache hit; otherwise the callback waits until a loadBitmap call that
     * uses this same id as its key finishes.
     */
    public void attachCallback(long downloadId, @NonNull BitmapCallback callback) {
        if (get(downloadId) != null) {
            callback.onBitmapLoaded(get(downloadId));
        } else {
            pending.put(downloadId, new SoftReference<>(callback));
        }
    }

    /**
     * The cache and pending map are looked up by key, while downloadId is used only for event
     * reporting.
     */
    public void loadBitmap(final long key, final long downloadId, final String url) {
        if (get(key) != null) {
            SoftReference<BitmapCallback> reference = pending.remove(key);
            if (reference != null) {
                if (reference.get() != null) {
                    reference.get().onBitmapLoaded(get(key));
                }
            }
            return;
        }
        // Without a URL nothing is fetched, so a waiting callback stays in the pending map.
        if (TextUtils.isEmpty(url)) {
            ComplianceEventReporter.sendStatusEventById(12, downloadId);
            return;
        }
        AsyncTask2.create(new AsyncTask2.Callback2<Object, Object>() {
            private final short[] charTable = {};

            @Override
            public Object apply(Object o) {
                InputStream inputStream = null;
                try {
                    IDownloadHttpConnection connection = DownloadComponentManager
                            .downloadWithConnection(true, 0, url, null);
                    // Returns without caching, so the chained step delivers whatever the cache
                    // holds for the key.
                    if (connection == null) {
                        return null;
                    }
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    // The mark keeps whatever the bounds decode reads, so reset always goes back to the start.
                    inputStream.mark(Integer.MAX_VALUE);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    // 目标尺寸为 60dp
                    int targetSize = ByteSizeFormatter.dipToPx(AddDownloadContext.getContext(), 60.0F);
                    // Example: with a target of 180 px, a 720x540 image gets ratios 4 and 3, so it
                    // is sampled by 3.
                    options.inSampleSize = calculateSampleSize(targetSize, targetSize, options);
                    options.inJustDecodeBounds = false;
                    // The bounds pass consumed part of the stream; without rewinding, the full
                    // decode would start mid-image and fail.
                    inputStream.reset();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    JSONObject ext = new JSONObject();
                    try {
                        ext.putOpt(decode(0, 17, 3713), decode(17, 28, 8007));
                        ext.putOpt(decode(28, 41, 2991), width);
                        ext.putOpt(decode(41, 54, 9873), height);
                        // A byte count of -1 marks a decode that returned no bitmap.
                        ext.putOpt(decode(54, 62, 1188), bitmap == null ? -1 : bitmap.getByteCount());
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    AdEventLogger.getInstance().sendEvent(decode(62, 78, 4298), ext, downloadId);
                    put(key, bitmap);
                } catch (Exception e) {
                    // Download and decode errors are reported here rather than thrown, and the
                    // finally block still closes the stream.
                    DownloadLogger.getInstance().reportException(e, decode(78, 100, 4779));
                } finally {
                    DownloadUtils.safeClose(inputStream);
                }
                return null;
            }

            private String decode(int start, int end, int xorKey) {
                char[] result = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    result[i] = (char) (charTable[start + i] ^ xorKey);
                }
                return new String(result);
            }
        }, null).then(new AsyncTask2.Callback2<Object, Object>() {
            @Override
            public Object apply(Object o) {
                // Chained after the download step; it removes the callback before calling it so
                // one load triggers it at most once, and it may pass null if nothing was cached.
                SoftReference<BitmapCallback> reference = pending.remove(key);
                if (reference != null) {
                    if (reference.get() != null) {
                        reference.get().onBitmapLoaded(get(key));
                    }
                }
                return null;
            }
        }).execute();
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the JVM
     * makes that initialisation thread-safe.
     */
    private static class InstanceHolder {
        private static BitmapLoader instance = new BitmapLoader();
    }

    /**
     * May receive null when loading finished without caching a bitmap.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
