/*
 * Covers one ad download record. record() builds a new record from a test model, an event config
 * tagged "feed"/"card" and the async ad controller. The first test changes two counters and the
 * file name, then checks that the round trip through toJson and fromJson carries every field. The
 * second checks the SDK objects rebuilt from the record and the show counter.
 */
package com.ss.android.downloadad.api.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadlib.AdDownloadManager;
import com.ss.android.downloadlib.DownloadTestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One ad download's record: built from the SDK's model and configs, saved and restored as JSON. */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadRecordTest {

    private static AdDownloadRecord record() throws Exception {
        // The ids come from an atomic counter that starts above 1000, so records from different
        // tests never share an id.
        long id = DownloadTestHost.newId();
        DownloadModel model = DownloadTestHost.model(id, "https://download.example/a.apk", new JSONObject().put("k", 1),
                "https://web.example/a");
        // The controller from createAdDownloadController(true) is expected to report download mode
        // 2 after restore, and to have its back dialog enabled.
        return new AdDownloadRecord(model, new AdDownloadEventConfig.Builder().setClickButtonTag("feed").setRefer("card").build(),
                AdDownloadManager.createAdDownloadController(true));
    }

    @Test
    public void recordSurvivesAJsonRoundTrip() throws Exception {
        AdDownloadRecord record = record();
        // One click before saving, so the restored click count must be exactly 1.
        record.increaseClickCount();
        record.setFileName("a.apk");

        AdDownloadRecord restored = AdDownloadRecord.fromJson(record.toJson());

        assertEquals(record.getId(), restored.getId());
        assertEquals("https://download.example/a.apk", restored.getDownloadUrl());
        assertEquals(record.getPackageName(), restored.getPackageName());
        assertEquals("feed", restored.getClickButtonTag());
        assertEquals("card", restored.getRefer());
        assertEquals(2, restored.getController().getDownloadMode());
        assertEquals(1, restored.getClickCount());
        assertEquals("a.apk", restored.getFileName());
        assertEquals(1, restored.getExtra().getInt("k"));
        assertEquals("https://web.example/a", restored.getModel().getDeepLink().getWebUrl());
        // The restored effective timestamp must equal the timestamp recorded when the original
        // record was built.
        assertEquals(record.getTimestamp(), restored.getEffectiveTimestamp());
        // A null JSON input yields null rather than an empty record.
        assertNull(AdDownloadRecord.fromJson(null));
    }

    @Test
    public void recordRebuildsTheSdkObjectsAndCounts() throws Exception {
        AdDownloadRecord record = record();

        DownloadModel model = record.buildAdDownloadModel();
        assertEquals(record.getDownloadUrl(), model.getDownloadUrl());
        assertEquals(record.getVersionCode(), model.getVersionCode());
        assertTrue(record.buildDownloadController().isEnableBackDialog());
        assertEquals("card", record.buildEventConfig().getRefer());

        // Show count starts at 0, so two calls leave it at 2.
        record.increaseShowCount();
        record.increaseShowCount();
        assertEquals(2, record.getShowCount());
    }
}
