package com.ss.android.downloadlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.download.api.config.NetworkClient;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.model.DeepLink;
import com.ss.android.downloadad.api.download.AdDownloadModel;
import com.ss.android.downloadlib.addownload.AddDownloadContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The host side of the download library in tests: what the ad SDK hands in at start, and what it gets back. */
public class DownloadTestHost {
    private static final AtomicLong NEXT_ID = new AtomicLong(1000);

    /** Events the library sent: extra and ad id of each. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    /** Requests the network client was asked to make (URL of each). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** What the network client answers: a response body, or null for a transport error. */
    public volatile String response = "{}";

    public DownloadTestHost(JSONObject settings) {
        NetworkClient client = new NetworkClient() {
            @Override
            public void execute(String method, String url, Map<String, Object> headers, NetworkCallback callback) {
                answer(url, callback);
            }

            @Override
            public void postBody(String url, byte[] body, String contentType, int flags, NetworkCallback callback) {
                answer(url, callback);
            }
        };
        AddDownloadContext.init(RuntimeEnvironment.getApplication(), settings, client, null, null);
        AddDownloadContext.setEventListener(new AddDownloadContext.EventListener() {
            @Override
            public void onEvent(String tag, JSONObject extra, long adId) {
                events.add(new Object[]{extra, adId});
            }
        });
    }

    private void answer(String url, NetworkCallback callback) {
        requests.add(url);
        if (response == null) {
            callback.onError(new java.io.IOException("offline"));
        } else {
            callback.onResponse(response);
        }
    }

    public static long newId() {
        return NEXT_ID.incrementAndGet();
    }

    public static AdDownloadModel model(long id, String url, JSONObject extra, String webUrl) {
        return new AdDownloadModel.Builder().setAdId(id).setDownloadUrl(url).setPackageName("com.example.game" + id)
                .setAppName("Game " + id).setIsAd(true).setExtra(extra).setLogExtra("{}").setVersionCode(3).setVersionName("1.2")
                .setDeepLink(new DeepLink("game://open", webUrl, null)).build();
    }

    public static DownloadModel model(long id) {
        return model(id, "https://download.example/app" + id + ".apk", null, null);
    }

    /** Settings in which every key holds number, and text where a string is read (the keys stay unknown to the test). */
    public static JSONObject everyKey(final int number, final String text) {
        return new JSONObject() {
            @Override
            public Object opt(String name) {
                return number;
            }

            @Override
            public String optString(String name, String fallback) {
                return text;
            }
        };
    }

    /** True if some sent event carries value in its extra (whatever its key) for the ad id. */
    public boolean hasEvent(Object value, long adId) {
        synchronized (events) {
            for (Object[] event : events) {
                JSONObject extra = (JSONObject) event[0];
                if ((Long) event[1] != adId) {
                    continue;
                }
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    if (value.equals(extra.opt(keys.next()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (the library's background stages post back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
