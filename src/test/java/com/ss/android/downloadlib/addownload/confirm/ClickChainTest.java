/*
 * Tests how clicks on an unfinished ad download go through the two click chains and their
 * confirmation handlers, under Robolectric. Each record comes from download(), which files the ad
 * record in DownloadInfoManager and an engine DownloadInfo under the same id, so the handlers can
 * read its bytes. A handler that asks starts a TTDelegateActivity page and holds the click.
 * answer() opens that page and presses a dialog button, and the shared callback records each
 * record let through. tearDown clears the global settings one test raises, so later tests see the
 * defaults again.
 */
package com.ss.android.downloadlib.addownload.confirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.AdDownloadManager;
import com.ss.android.downloadlib.DownloadTestHost;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Clicks on an unfinished ad download: the two click chains and the confirmation handlers they run. */
@RunWith(RobolectricTestRunner.class)
public class ClickChainTest {
    /** The platform's MIME type of an Android package, as the download engine records it for an APK. */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * A long, so products such as 3072 * MB (3,221,225,472) stay exact instead of overflowing an
     * int.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Records passed to the callback, in call order; JUnit builds a new test instance per method,
     * so each test starts with an empty list.
     */
    private final List<AdDownloadRecord> proceeded = new ArrayList<>();
    /**
     * Stands for the click going on; a handler that holds the click calls it only after the dialog
     * is confirmed.
     */
    private final ClickCallback callback = new ClickCallback() {
        @Override
        public void proceed(AdDownloadRecord record) {
            proceeded.add(record);
        }
    };

    @Before
    public void setUp() {
        // A fresh host with empty settings JSON before every test, so no test depends on settings
        // left by another.
        new DownloadTestHost(new JSONObject());
    }

    @After
    public void tearDown() {
        // Undoes the settings that sizeLimitOfSeveralGigabytesHoldsLargeDownloads sets, so the
        // size limit of a later test is the default one again.
        DownloadSetting.setGlobalSettings(null);
    }

    /** A record whose engine download has cur of total bytes; eligible when its ad extra switches every rule on. */
    private static AdDownloadRecord download(String mimeType, long cur, long total, boolean eligible) {
        // One id ties the record, its download id and the engine's DownloadInfo together; this is
        // how a handler finds the byte counts for a record.
        long id = DownloadTestHost.newId();
        String url = "https://download.example/app" + id + ".apk";
        // everyKey(1, "") gives the extra that switches every rule on; an empty extra leaves them
        // all off.
        JSONObject extra = eligible ? DownloadTestHost.everyKey(1, "") : new JSONObject();
        AdDownloadRecord record = new AdDownloadRecord(DownloadTestHost.model(id, url, extra, null),
                new AdDownloadEventConfig.Builder().build(), AdDownloadManager.createDefaultController());
        // The engine keys downloads by int, so the id must fit in an int.
        record.setDownloadId((int) id);
        DownloadInfoManager.getInstance().putRecord(record);
        DownloadInfo info = new DownloadInfo();
        info.id = (int) id;
        info.url = url;
        info.mimeType = mimeType;
        info.curBytes = cur;
        info.totalBytes = total;
        // Without this entry the handlers find no byte counts for the record.
        Downloader.getInstance(RuntimeEnvironment.getApplication()).addDownloadInfo(info);
        return record;
    }

    private static Intent startedPage() {
        // Null when no activity was started, which the tests use to show that no confirmation was
        // asked.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the page the handler started and presses one of its dialog's buttons. */
    private static void answer(Intent page, int button) {
        // Fails if the handler started some other page, and throws if it started none.
        assertEquals(TTDelegateActivity.class.getName(), page.getComponent().getClassName());
        // setup() creates, starts and resumes the activity, and this is when it shows its dialog.
        Robolectric.buildActivity(TTDelegateActivity.class, page).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // The click may post its result to the main looper; idling runs it, so the callback has
        // fired before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clickHandlerChainLetsClicksProceedWhileTheConfirmationsAreSwitchedOff() {
        // Same progress of 75 of 100 MB for both, so only the MIME type differs.
        AdDownloadRecord apk = download(APK, 75 * MB, 100 * MB, true);
        AdDownloadRecord other = download("text/plain", 75 * MB, 100 * MB, true);

        ClickHandlerChain.getInstance().handle(apk, 0, callback);
        ClickHandlerChain.getInstance().handle(other, 0, callback);
        // Even a null record is passed on, so all three calls reach the callback.
        ClickHandlerChain.getInstance().handle(null, 0, callback);

        assertEquals(3, proceeded.size());
        assertNull(startedPage());
    }

    @Test
    public void apkClickChainLetsOtherDownloadsProceed() {
        AdDownloadRecord other = download("text/plain", 75 * MB, 100 * MB, true);

        // The final argument is null; a non-APK download goes straight to the callback without a
        // page.
        ApkClickChain.getInstance().dispatch(other, 0, callback, null);

        assertEquals(1, proceeded.size());
        assertNull(startedPage());
    }

    @Test
    public void progressAboveThresholdAsksOnceAndConfirmProceeds() {
        AdDownloadRecord record = download(APK, 75 * MB, 100 * MB, true);
        ProgressThresholdHandler handler = new ProgressThresholdHandler();

        // 75 MB of 100 MB is 75%, above the threshold, so the handler takes the click and holds
        // it; the callback waits for the answer.
        assertTrue(handler.tryHandle(record, 0, callback));
        assertTrue(proceeded.isEmpty());
        answer(startedPage(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, proceeded.size());
        // Confirming clears the listener that the page was waiting to call.
        assertNull(ProgressThresholdHandler.getPendingListener());
        // The handler remembers it asked for this record and lets a second click pass it by.
        assertFalse("asked already", handler.tryHandle(record, 0, callback));
    }

    @Test
    public void progressConfirmationRules() {
        ProgressThresholdHandler handler = new ProgressThresholdHandler();

        // 50 MB of 100 MB is exactly the threshold, and that does not count as above it.
        assertFalse("at the threshold", handler.tryHandle(download(APK, 50 * MB, 100 * MB, true), 0, callback));
        assertFalse("not switched on for the ad", handler.tryHandle(download(APK, 75 * MB, 100 * MB, false), 0, callback));
        // No bytes downloaded means there is no progress to confirm.
        assertFalse("nothing downloaded", handler.tryHandle(download(APK, 0, 100 * MB, true), 0, callback));

        assertTrue(handler.tryHandle(download(APK, 75 * MB, 100 * MB, true), 0, callback));
        // Cancel closes the dialog without calling the callback, so the click stops there.
        answer(startedPage(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue("cancel stops the click", proceeded.isEmpty());
    }

    @Test
    public void sizeUnderLimitAsksOnceAndConfirmProceeds() {
        // A 90 MB total is under the default limit; 40 MB already downloaded makes the download
        // unfinished.
        AdDownloadRecord record = download(APK, 40 * MB, 90 * MB, true);
        SizeLimitHandler handler = new SizeLimitHandler();

        assertTrue(handler.tryHandle(record, 0, callback));
        answer(startedPage(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, proceeded.size());
        assertFalse("asked already", handler.tryHandle(record, 0, callback));
        // A 120 MB total is over the default limit, so the default lies between 90 MB and 120 MB.
        assertFalse("over the default limit", handler.tryHandle(download(APK, 40 * MB, 120 * MB, true), 0, callback));
    }

    @Test
    public void sizeLimitOfSeveralGigabytesHoldsLargeDownloads() {
        // Raises every setting key to 4096, including the size limit.
        DownloadSetting.setGlobalSettings(DownloadTestHost.everyKey(4096, ""));

        // A 3072 MB total is held under the raised limit; the count is a long, so it is not cut to
        // an int.
        assertTrue(new SizeLimitHandler().tryHandle(download(APK, 1024 * MB, 3072 * MB, true), 0, callback));
    }
}
