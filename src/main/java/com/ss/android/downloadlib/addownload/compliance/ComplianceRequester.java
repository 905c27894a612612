/*
 * Posts a compliance request for a download and passes the server's message to a
 * ComplianceCallback. requestCompliance checks that a network client exists, then builds the
 * endpoint and a JSON body on DownloadEventDispatcher and posts them. Network errors resend the
 * same request while retryCount allows. Responses are parsed into ComplianceInfo, and each failure
 * path sends an error code as an ad event through reportErrorCode. Because this is a singleton,
 * all requests share one retryCount.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.download.api.config.NetworkCallback;
import com.ss.android.downloadlib.DownloadEventDispatcher;
import com.ss.android.downloadlib.ThreadHelper;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.model.DownloadShortInfo;
import com.ss.android.downloadlib.event.AdEventLogger;
import com.ss.android.downloadlib.logging.DownloadLogger;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ComplianceRequester {
    private static short[] ENCODED = {3834, 3821, 3835, 3832, 3815, 3814, 3835, 3821, 3752, 3819, 3815, 3814, 3836, 3821,
            3814, 3836, 3752, 3809, 3835, 3752, 3814, 3837, 3812, 3812, 9452, 9415, 9439, 9414, 9412, 9415, 9417, 9420,
            9445, 9409, 9437, 9409, 9445, 9417, 9434, 9411, 9421, 9436, 9440, 9421, 9412, 9432, 9421, 9434, 9352, 9432,
            9417, 9434, 9435, 9421, 9466, 9421, 9435, 9432, 9415, 9414, 9435, 9421, 19563, 16757, 27753, 28132, 23861,
            23627, -5068, -26417, 26933, 18230, 17077, -26387, 6505, 6498, 6522, 6499, 6497, 6498, 6508, 6505, 6482,
            6520, 6527, 6497, 8224, 8241, 8243, 8251, 8241, 8247, 8245, 8207, 8254, 8241, 8253, 8245, 3118, 3116, 3105,
            3105, 3090, 3134, 3118, 3112, 3107, 3112, 4542, 4520, 4515, 4521, 4520, 4543, 4498, 4541, 4524, 4526, 4518,
            4524, 4522, 4520, 4498, 4515, 4524, 4512, 4520, 5382, 5392, 5403, 5393, 5392, 5383, 5418, 5379, 5392, 5383,
            5382, 5404, 5402, 5403, 9332, 9331, 9320, 9333, 9314, 399, 386, 8380, 8366, 8361, 8340, 8382, 8377, 8359,
            8427, 8354, 8376, 8427, 8357, 8382, 8359, 8359, 4866, 4880, 4887, 4906, 4864, 4871, 4889, 9105, 9104, 9104,
            9093, 9113, 9116, 9115, 9118, 9173, 9116, 9094, 9173, 9115, 9088, 9113, 9113, 3361, 3376, 3363, 3376, 3388,
            3441, 3379, 3364, 3384, 3389, 3381, 3441, 3380, 3363, 3363, 3390, 3363, 5200, 5196, 5196, 5192, 5195, 5122,
            5143, 5143, 5209, 5192, 5192, 5195, 5142, 5210, 5185, 5196, 5213, 5195, 5214, 5201, 5213, 5204, 5212, 5142,
            5211, 5207, 5205, 2140, 2112, 2112, 2116, 2119, 2062, 2075, 2075, 2133, 2116, 2116, 2119, 2074, 2134, 2125,
            2112, 2129, 2119, 2130, 2141, 2129, 2136, 2128, 2073, 2134, 2074, 2135, 2139, 2137, 192, 140, 154, 156, 155,
            128, 130, 138, 157, 192, 142, 159, 134, 192, 142, 159, 159, 192, 139, 138, 138, 159, 176, 131, 134, 129,
            132, 1508, 1525, 1525, 1513, 1516, 1510, 1508, 1521, 1516, 1514, 1515, 1450, 1519, 1526, 1514, 1515, 1470,
            1445, 1510, 1517, 1508, 1527, 1526, 1504, 1521, 1464, 1520, 1521, 1507, 1448, 1469, 8343, 8348, 8324, 8349,
            8351, 8348, 8338, 8343, 8364, 8350, 8346, 8326, 8346, 8364, 8350, 8338, 8321, 8344, 8342, 8327, 8364, 8341,
            8338, 8346, 8351, 8364, 8336, 8348, 8343, 8342, 2955, 2953, 2968, 2995, 2945, 2949, 2969, 2949, 2995, 2945,
            2957, 2974, 2951, 2953, 2968, 2995, 2959, 2947, 2945, 2972, 2944, 2949, 2957, 2946, 2959, 2953, 2995, 2953,
            2974, 2974, 2947, 2974, 3708, 3703, 3695, 3702, 3700, 3703, 3705, 3708, 3655, 3701, 3697, 3693, 3697, 3655,
            3701, 3705, 3690, 3699, 3709, 3692, 3655, 3691, 3693, 3707, 3707, 3709, 3691, 3691, 3655, 3690, 3709, 3691,
            3693, 3700, 3692, 8612, 8614, 8631, 8604, 8622, 8618, 8630, 8618, 8604, 8622, 8610, 8625, 8616, 8614, 8631,
            8604, 8608, 8620, 8622, 8627, 8623, 8618, 8610, 8621, 8608, 8614, 8604, 8624, 8630, 8608, 8608, 8614, 8624,
            8624, 3167, 3165, 3148, 3196, 3159, 3151, 3158, 3156, 3159, 3161, 3164, 3190, 3165, 3148, 3151, 3159, 3146,
            3155, 3198, 3161, 3163, 3148, 3159, 3146, 3137, 3096, 3077, 3077, 3096, 3190, 3181, 3188, 3188};

    private ComplianceRequester() {
    }

    private static class InstanceHolder {
        private static ComplianceRequester INSTANCE = new ComplianceRequester();
    }

    public static ComplianceRequester getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final int MAX_RETRY_COUNT = 6;
    /**
     * Shared by every request. It is reset to 0 when retries run out and whenever a non-empty
     * response arrives.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);

    public void requestCompliance(DownloadShortInfo shortInfo, ComplianceCallback callback) {
        // Without a network client, code 401 is reported and the callback is never called.
        if (AddDownloadContext.getNetworkClient() == null) {
            DownloadLogger.getInstance().reportError(decode(448, 481, 3128));
            reportErrorCode(401, shortInfo);
            return;
        }

        DownloadEventDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The endpoint is built once per call from retryCount as it stands at that moment.
                // Retries later reuse this URL unchanged.
                String endpoint = buildEndpoint();
                byte[] body = buildRequestBody(shortInfo, true, 4);

                sendRequest(shortInfo, endpoint, body, callback);
            }
        });
    }

    private String buildEndpoint() {
        // 重试次数达到3次后改用第二个前缀
        return new StringBuilder()
                .append(retryCount.get() < 3 ? decode(203, 230, 5176) : decode(230, 259, 2100))
                .append(decode(259, 286, 239))
                .toString();
    }


    private void sendRequest(
            DownloadShortInfo shortInfo,
            String endpoint,
            byte[] body,
            ComplianceCallback callback
    ) {
        // The body is posted with a fixed decoded string and 0 as the other arguments. Success and
        // error both come back through the callback below.
        AddDownloadContext.getNetworkClient().postBody(
                endpoint,
                body,
                decode(286, 317, 1413),
                0,
                new NetworkCallback() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(shortInfo, response, callback);
                    }

                    @Override
                    public void onError(Throwable t) {
                        retryRequest(shortInfo, endpoint, body, callback);
                    }
                }
        );
    }


    /**
     * Starting from 0, each network error increments the counter and resends, so there are at most
     * 6 retries and 7 posts in all. The 7th error shows a toast, resets the counter and reports
     * 402; the ComplianceCallback is not called on this path.
     */
    private void retryRequest(
            DownloadShortInfo shortInfo,
            String url,
            byte[] body,
            ComplianceCallback callback
    ) {
        if (retryCount.get() < MAX_RETRY_COUNT) {
            retryCount.incrementAndGet();
            sendRequest(shortInfo, url, body, callback);
            return;
        }

        showToast(decode(62, 74, 4920));
        retryCount.set(0);
        reportErrorCode(402, shortInfo);
    }

    /**
     * Posting to the main handler makes the UI factory's toast run on the main thread, whichever
     * thread the network error arrived on.
     */
    private void showToast(String msg) {
        ThreadHelper.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                AddDownloadContext.getUiFactory().showToast(
                        6,
                        AddDownloadContext.getContext(),
                        null,
                        msg,
                        null,
                        0
                );
            }
        });
    }

    /**
     * Every body carries the ad id, the log extra and the constant 50. A first request adds the
     * host package name, the app id and the status when it is positive. Otherwise it adds the ext
     * value as a string and the deep-link web URL, logging an error when either is missing.
     */
    private byte[] buildRequestBody(
            DownloadShortInfo shortInfo, boolean isFirstRequest, int status
    ) {
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put(decode(74, 86, 6413), shortInfo.getAdId());
            requestBody.put(decode(86, 98, 8272), shortInfo.getLogExtra());
            requestBody.put(decode(98, 108, 3149), 50);
            if (isFirstRequest) {
                requestBody.put(decode(108, 127, 4557),
                        AddDownloadContext.getContext().getPackageName());
                requestBody.put(decode(127, 141, 5493), AddDownloadContext.getAppInfo().appId);
                if (status > 0) {
                    requestBody.put(decode(141, 146, 9223), status);
                }
            } else {
                requestBody.put(decode(146, 148, 486), String.valueOf(shortInfo.getExtValue()));
                if (shortInfo.getModel().getDeepLink() != null) {
                    if (TextUtils.isEmpty(shortInfo.getModel().getDeepLink().getWebUrl())) {
                        DownloadLogger.getInstance().reportError(decode(148, 163, 8395));
                    }
                    requestBody.put(
                            decode(163, 170, 4981),
                            shortInfo.getModel().getDeepLink().getWebUrl()
                    );
                } else {
                    DownloadLogger.getInstance().reportError(decode(170, 186, 9205));
                }
            }
        } catch (Exception e) {
            DownloadLogger.getInstance().reportError(decode(186, 203, 3409));
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return requestBody.toString().getBytes();
    }


    /**
     * An empty response reports 404 and fails without resetting retryCount. Any other response
     * resets the counter before parsing. A non-zero version code gives 403, and an empty message
     * gives 405; each calls onFailure.
     */
    private void handleResponse(
            @NonNull DownloadShortInfo shortInfo,
            String response,
            ComplianceCallback callback
    ) {
        try {
            if (TextUtils.isEmpty(response)) {
                DownloadLogger.getInstance().reportError(decode(0, 24, 3720));
                reportErrorCode(404, shortInfo);
                callback.onFailure();
                return;
            }
            retryCount.set(0);

            ComplianceInfo info = ComplianceInfo.parse(response);
            if (info.getVersionCode() != 0) {
                reportErrorCode(403, shortInfo);
                callback.onFailure();
                return;
            }

            if (TextUtils.isEmpty(info.getMessage())) {
                reportErrorCode(405, shortInfo);
                callback.onFailure();
            } else {
                callback.onSuccess(info.getMessage());
            }
        } catch (Exception e) {
            DownloadLogger.getInstance().reportException(e, decode(24, 62, 9384));
        }
    }


    /**
     * Puts the type into a fresh extra under a decoded key and sends it as an ad event.
     */
    public void reportErrorCode(int type, DownloadShortInfo downloadShortInfo) {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt(decode(317, 347, 8435), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdEventLogger.getInstance().sendAdEvent(decode(347, 379, 3052),
                extra, downloadShortInfo);
    }

    /**
     * The type is written into the caller's own extra object, so that object is modified as well
     * as sent.
     */
    public void reportErrorWithExtra(
            int type, DownloadShortInfo downloadShortInfo, JSONObject extra
    ) {
        try {
            extra.putOpt(decode(379, 414, 3608), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdEventLogger.getInstance().sendAdEvent(
                decode(414, 448, 8643),
                extra,
                downloadShortInfo
        );
    }

    /**
     * XORs each short in ENCODED[start, end) with key to build the string.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
