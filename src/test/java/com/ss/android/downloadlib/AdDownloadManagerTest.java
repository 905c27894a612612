/*
 * Tests the download library through the IAdDownloadManager interface the ad SDK uses. Before each
 * test, setUp builds a DownloadTestHost with empty settings, which re-initialises
 * AddDownloadContext, and then takes the manager singleton. knownAd puts a model, a "stored" event
 * config and a default controller into DownloadInfoManager under one id. Tests then call the
 * manager and check two things: which config and controller DownloadInfoManager holds afterwards,
 * and whether ThreadHelper's task for the model's URL is running. Every test takes fresh ids from
 * DownloadTestHost.newId(), so entries left in these singletons by earlier tests do not collide.
 */
package com.ss.android.downloadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.ss.android.download.api.download.DefaultDownloadController;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.IAdDownloadManager;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download library as the ad SDK calls it, through IAdDownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private IAdDownloadManager manager;

    @Before
    public void setUp() {
        // The host instance is not kept; it is built only for its side effect of initialising the
        // library with empty settings, since these tests read no events or requests.
        new DownloadTestHost(new JSONObject());
        manager = AdDownloadManager.getInstance();
    }

    /**
     * The click button tag is the marker the asserts read to tell which event config ended up
     * stored.
     */
    private static DownloadEventConfig eventConfig(String tag) {
        return new AdDownloadEventConfig.Builder().setClickButtonTag(tag).build();
    }

    /** Registers an ad the SDK already showed: model, event config and controller from an earlier start. */
    private static DownloadModel knownAd(long id) {
        DownloadModel model = DownloadTestHost.model(id);
        // All three entries go in under the same id, so the manager finds model, config and
        // controller for the ad.
        DownloadInfoManager.getInstance().putModel(model);
        DownloadInfoManager.getInstance().putConfig(id, eventConfig("stored"));
        DownloadInfoManager.getInstance().putController(id, AdDownloadManager.createDefaultController());
        return model;
    }

    @Test
    public void downloadDialogStartsAKnownDownloadDirectly() {
        long id = DownloadTestHost.newId();
        DownloadModel model = knownAd(id);

        // For a known ad the call returns null (no dialog) and goes straight to starting the task
        // for the model's URL, leaving the stored config in place.
        assertNull(manager.showDownloadDialogSimple(context, "scene", false, model, null, null, null, 0));

        assertTrue(ThreadHelper.getInstance().findTask(model.getDownloadUrl()).running);
        assertEquals("stored", DownloadInfoManager.getInstance().getConfig(id).getClickButtonTag());
    }

    @Test
    public void downloadDialogWithControllerAndEventUsesTheGivenOnesUnlessTheyAreDefaults() {
        long id = DownloadTestHost.newId();
        DownloadModel model = knownAd(id);
        DownloadController given = AdDownloadManager.createAdDownloadController(true);

        // A given controller that is not a default placeholder replaces the stored one, and the
        // given event config is stored with it.
        AdDownloadManager.getInstance().showDownloadDialogWithFlag(context, "scene", false, model, eventConfig("given"), given, null, 0, true);
        assertSame(given, DownloadInfoManager.getInstance().getController(id));
        assertEquals("given", DownloadInfoManager.getInstance().getConfig(id).getClickButtonTag());

        // a placeholder controller means "none given": the stored event config is used again
        DownloadInfoManager.getInstance().putConfig(id, eventConfig("stored"));
        // A plain DefaultDownloadController counts as "none given", so the stored "stored" config
        // survives this call.
        AdDownloadManager.getInstance().showDownloadDialogWithFlag(context, "scene", false, model, eventConfig("given"),
                new DefaultDownloadController(), null, 0, true);
        assertEquals("stored", DownloadInfoManager.getInstance().getConfig(id).getClickButtonTag());
    }

    @Test
    public void openExistingDownloadReattachesByRecordOrModel() {
        long recordId = DownloadTestHost.newId();
        DownloadModel model = DownloadTestHost.model(recordId);
        // Only a record is stored here, no model, so the first call must find the ad through the
        // record.
        DownloadInfoManager.getInstance().putRecord(new AdDownloadRecord(model, eventConfig("tag"),
                AdDownloadManager.createDefaultController()));

        assertTrue(manager.openExistingDownload(context, recordId, "scene", null, 0));
        // the record's model was handed to the dispatcher, which registers it
        assertEquals(model.getDownloadUrl(), DownloadInfoManager.getInstance().getModel(recordId).getDownloadUrl());
        // An id with neither record nor model gives false.
        assertFalse(manager.openExistingDownload(context, DownloadTestHost.newId(), "scene", null, 0));
    }

    @Test
    public void resumeDownloadResumesTheTaskOfTheModelsUrl() {
        long id = DownloadTestHost.newId();
        DownloadModel model = knownAd(id);
        // downloadById starts the task; setting running to false then makes it look paused, so
        // resumeDownload has something to resume.
        AdDownloadManager.getInstance().downloadById(id);
        ThreadHelper.getInstance().findTask(model.getDownloadUrl()).running = false;

        assertTrue(manager.resumeDownload(id, 0));

        assertTrue(ThreadHelper.getInstance().findTask(model.getDownloadUrl()).running);
        // Resuming an id the manager has never seen returns false.
        assertFalse(manager.resumeDownload(DownloadTestHost.newId(), 0));
    }

    @Test
    public void downloadWithConfigStartsWithTheGivenConfigs() {
        long id = DownloadTestHost.newId();
        DownloadModel model = DownloadTestHost.model(id);
        DownloadInfoManager.getInstance().putModel(model);
        DownloadController controller = AdDownloadManager.createDefaultController();

        // The model is registered but has no controller yet; the given one must be stored and the
        // task started.
        AdDownloadManager.getInstance().downloadWithConfig(id, eventConfig("given"), controller);

        assertSame(controller, DownloadInfoManager.getInstance().getController(id));
        assertTrue(ThreadHelper.getInstance().findTask(model.getDownloadUrl()).running);
    }

    @Test
    public void hasDownloadRecordKnowsModelsAndRecords() {
        long modelId = DownloadTestHost.newId();
        long recordId = DownloadTestHost.newId();
        DownloadInfoManager.getInstance().putModel(DownloadTestHost.model(modelId));
        DownloadInfoManager.getInstance().putRecord(new AdDownloadRecord(DownloadTestHost.model(recordId), eventConfig("tag"),
                AdDownloadManager.createDefaultController()));

        // A bare model and a bare record each count as a download record; an unused id does not.
        assertTrue(manager.hasDownloadRecord(modelId));
        assertTrue(manager.hasDownloadRecord(recordId));
        assertFalse(manager.hasDownloadRecord(DownloadTestHost.newId()));
    }

    @Test
    public void uriDownloadLeavesOtherThanAppStoreLinksAlone() {
        // An ordinary https page link is not handled as a download, so the call returns false.
        assertFalse(manager.handleUriDownloadSimple(context, Uri.parse("https://example.com/app"),
                DownloadTestHost.model(DownloadTestHost.newId()), null, null));
    }

    @Test
    public void controllersStartAsyncOrNot() {
        DownloadController async = AdDownloadManager.createAdDownloadController(true);
        DownloadController plain = AdDownloadManager.createDefaultController();

        // The async controller uses mode 2 and the default uses mode 0; the default also enables
        // the back dialog and uses link mode 0.
        assertEquals(2, async.getDownloadMode());
        assertEquals(0, plain.getDownloadMode());
        assertTrue(plain.isEnableBackDialog());
        assertEquals(0, plain.getLinkMode());
    }
}
