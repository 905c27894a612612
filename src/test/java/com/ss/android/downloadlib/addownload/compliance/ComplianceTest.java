/*
 * Tests the compliance side of ad downloads against DownloadTestHost. Each test builds a host with
 * its own settings, which re-initialises AddDownloadContext and routes network calls and events
 * into the host's lists. pausedDownload prepares and starts a real task for a new model and then
 * marks it not running. The click-flow tests can therefore detect a resume through the task's
 * running flag. Work that finishes on background stages is awaited with DownloadTestHost.waitFor,
 * which keeps idling the main looper until the condition holds or five seconds pass.
 */
package com.ss.android.downloadlib.addownload.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadlib.AdDownloadManager;
import com.ss.android.downloadlib.DownloadDispatcher;
import com.ss.android.downloadlib.DownloadTestHost;
import com.ss.android.downloadlib.ThreadHelper;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AddDownloadContext;
import com.ss.android.downloadlib.addownload.model.AdInfo;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.downloadlib.addownload.model.DownloadShortInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The compliance side of an ad download: deep-link check, click flow, compliance page, request and events. */
@RunWith(RobolectricTestRunner.class)
public class ComplianceTest {

    /** An ad whose download was started and then paused, as the click flow finds it. */
    private static DownloadShortInfo pausedDownload(long id) {
        DownloadModel model = DownloadTestHost.model(id);
        // The model is prepared through the dispatcher first, then started with download mode 2,
        // an empty event config and the default controller.
        DownloadDispatcher.create(AddDownloadContext.getContext()).prepareDownload(AddDownloadContext.getContext(), 0, null, model);
        DownloadDispatcher.create(AddDownloadContext.getContext()).startDownload(model.getDownloadUrl(), id, 2,
                new AdDownloadEventConfig.Builder().build(), AdDownloadManager.createDefaultController());
        // Flipping running to false makes the started task look paused; resumed() later watches
        // this same flag.
        ThreadHelper.getInstance().findTask(model.getDownloadUrl()).running = false;
        // The short info is read back by id, so it reflects the model and configs registered by
        // the two dispatcher calls.
        return DownloadInfoManager.getInstance().getShortInfo(id);
    }

    private static Callable<Boolean> resumed(final DownloadShortInfo info) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looks up the task by the model's URL each time, so it sees the flag at the
                // moment the condition is polled.
                return ThreadHelper.getInstance().findTask(info.model.getDownloadUrl()).running;
            }
        };
    }

    @Test
    public void deepLinkIsUnsupportedWhenItsWebUrlFailsTheConfiguredPattern() {
        long id = DownloadTestHost.newId();
        // everyKey makes every numeric setting 1 and every string setting this regex, so the
        // deep-link check is on and its pattern is ok.example.
        new DownloadTestHost(DownloadTestHost.everyKey(1, "https://ok\\.example/.*"));
        AdComplianceManager manager = AdComplianceManager.getInstance();

        // A web URL that matches the pattern is supported, a non-matching one is not, and a deep
        // link with no web URL is never flagged.
        assertFalse(manager.isUnsupportedDeepLink(DownloadTestHost.model(id, "u", null, "https://ok.example/page")));
        assertTrue(manager.isUnsupportedDeepLink(DownloadTestHost.model(id, "u", null, "https://other.example/page")));
        assertFalse(manager.isUnsupportedDeepLink(DownloadTestHost.model(id, "u", null, null)));

        // Re-initialising with empty settings turns the check off again for the same manager
        // instance.
        new DownloadTestHost(new JSONObject());
        assertFalse("the check is off by default",
                manager.isUnsupportedDeepLink(DownloadTestHost.model(id, "u", null, "https://other.example/page")));
    }

    @Test
    public void clickWithCachedInfoOpensTheCompliancePageWhoseConfirmResumesTheDownload() throws Exception {
        DownloadTestHost host = new DownloadTestHost(new JSONObject());
        long id = DownloadTestHost.newId();
        DownloadShortInfo info = pausedDownload(id);
        AdInfo adInfo = new AdInfo();
        // The cache entry is keyed by assetId equal to the ad id, so the click flow finds app
        // details without a network request.
        adInfo.assetId = id;
        adInfo.appName = "Game";
        AdInfoCache.getInstance().put(adInfo);

        assertTrue(AdComplianceManager.getInstance().handleAdClick(info));

        assertTrue("no request when cached", host.requests.isEmpty());
        // With cached details the click opens TTDelegateActivity, which the test then builds
        // itself, since Robolectric only records the intent.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TTDelegateActivity.class.getName(), page.getComponent().getClassName());
        TTDelegateActivity activity = Robolectric.buildActivity(TTDelegateActivity.class, page).setup().get();
        // Building the activity registers it with the compliance manager, and popActivity returns
        // that same instance.
        assertSame(activity, AdComplianceManager.getInstance().popActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog posts the resume to the main looper, so the task only runs after
        // the idle.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(resumed(info).call());
    }

    @Test
    public void clickWithoutAppDetailsAsksTheNetworkThenResumesTheDownload() throws Exception {
        DownloadTestHost host = new DownloadTestHost(new JSONObject());
        // With no cached AdInfo, the "{}" body is the only answer the click flow gets.
        host.response = "{}";
        long id = DownloadTestHost.newId();
        DownloadShortInfo info = pausedDownload(id);

        assertTrue(AdComplianceManager.getInstance().handleAdClick(info));

        DownloadTestHost.waitFor(resumed(info));
        // The request URL ends with the model's package name, for example com.example.game1001 for
        // id 1001.
        assertTrue(host.requests.get(0).endsWith(info.model.getPackageName()));
        assertTrue("no ext value in the log extra", host.hasEvent(3, id));
        assertTrue("no app details in the answer", host.hasEvent(7, id));
        // When the details come from the network, the download resumes without the compliance page
        // being opened.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void iconWithoutUrlIsReportedNotLoaded() {
        DownloadTestHost host = new DownloadTestHost(new JSONObject());
        long id = DownloadTestHost.newId();

        // An empty icon URL is reported at once through an event carrying 12 for this id.
        BitmapLoader.getInstance().loadBitmap(id, id, "");

        assertTrue(host.hasEvent(12, id));
    }

    @Test
    public void complianceRequestReportsAnEmptyAnswerAsFailure() throws Exception {
        final DownloadTestHost host = new DownloadTestHost(new JSONObject());
        // An empty body counts as a failure: the callback's onFailure runs exactly once, and an
        // event carrying 404 is sent.
        host.response = "";
        final long id = DownloadTestHost.newId();
        final AtomicInteger failures = new AtomicInteger();

        ComplianceRequester.getInstance().requestCompliance(pausedDownload(id), new ComplianceCallback() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onFailure() {
                failures.incrementAndGet();
            }
        });

        DownloadTestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failures.get() == 1;
            }
        });
        assertTrue(host.hasEvent(404, id));
    }

    @Test
    public void complianceRequestRetriesSixTimesThenToastsAndReports() throws Exception {
        final DownloadTestHost host = new DownloadTestHost(new JSONObject());
        // A null response makes the host's client call onError on every request.
        host.response = null;
        final long id = DownloadTestHost.newId();

        ComplianceRequester.getInstance().requestCompliance(pausedDownload(id), null);

        DownloadTestHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.hasEvent(402, id) && ShadowToast.shownToastCount() == 1;
            }
        });
        // Seven requests in all, the first and six more, before the toast and the event carrying
        // 402.
        assertEquals(7, host.requests.size());
    }

    @Test
    public void complianceRequestWithoutNetworkClientReportsIt() {
        DownloadTestHost host = new DownloadTestHost(new JSONObject());
        // Re-initialising with a null client leaves no network client, and the asserts rely on the
        // host's event listener still receiving events after this call.
        AddDownloadContext.init(RuntimeEnvironment.getApplication(), null, null, null, null);
        long id = DownloadTestHost.newId();

        ComplianceRequester.getInstance().requestCompliance(pausedDownload(id), null);
        // reportErrorCode sends the given code directly, so 403 appears next to the 401 sent for
        // the missing client.
        ComplianceRequester.getInstance().reportErrorCode(403, DownloadInfoManager.getInstance().getShortInfo(id));

        assertTrue(host.hasEvent(401, id));
        assertTrue(host.hasEvent(403, id));
    }

    @Test
    public void complianceEventsCarryTheDownloadAndItsRefer() {
        DownloadTestHost host = new DownloadTestHost(new JSONObject());
        long id = DownloadTestHost.newId();
        pausedDownload(id);

        // The refer passed here is written onto the stored event config. Each of the two calls
        // adds exactly one event, so the host has two.
        ComplianceEventReporter.sendEventWithRefer("page", id);
        ComplianceEventReporter.sendStatusEventById(5, id);

        assertEquals("page", DownloadInfoManager.getInstance().getShortInfo(id).config.getRefer());
        assertEquals(2, host.events.size());
        assertTrue(host.hasEvent(5, id));
    }
}
