/*
 * Tests how DownloadEventJson writes the fields of an ad download into event JSON objects. setUp
 * files a record with click tag "feed", override timestamp 1 and click count 4, plus an engine
 * DownloadInfo under the same id with 25 of 100 bytes and three timings. The assertions look only
 * at field values, gathered by values(), and not at key names. One test covers the stats path and
 * the other covers the remaining writers and their null and no-record cases.
 */
package com.ss.android.downloadlib.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.android.downloadad.api.download.AdDownloadEventConfig;
import com.ss.android.downloadad.api.info.AdDownloadRecord;
import com.ss.android.downloadlib.AdDownloadManager;
import com.ss.android.downloadlib.DownloadTestHost;
import com.ss.android.downloadlib.addownload.model.DownloadInfoManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Event fields of an ad download, as the SDK's event loggers fill them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEventJsonTest {
    private AdDownloadRecord record;
    private DownloadInfo info;

    @Before
    public void setUp() {
        new DownloadTestHost(new JSONObject());
        long id = DownloadTestHost.newId();
        record = new AdDownloadRecord(DownloadTestHost.model(id), new AdDownloadEventConfig.Builder().setClickButtonTag("feed").build(),
                AdDownloadManager.createDefaultController());
        record.setDownloadId((int) id);
        // A low timestamp, so the test can see that the stats call replaces it.
        record.setOverrideTimestamp(1);
        record.setClickCount(4);
        DownloadInfoManager.getInstance().putRecord(record);
        info = new DownloadInfo();
        info.id = (int) id;
        info.url = record.getDownloadUrl();
        info.curBytes = 25;
        info.totalBytes = 100;
        info.realDownloadTime = 3000;
        info.allConnectTime = 200;
        info.downloadPrepareTime = 100;
        // The stats writer finds the record through this engine entry, by its id.
        Downloader.getInstance(RuntimeEnvironment.getApplication()).addDownloadInfo(info);
    }

    /**
     * Collects the object's values in its key iteration order; eventFieldRules reads the first one
     * by position.
     */
    private static List<Object> values(JSONObject json) {
        List<Object> values = new ArrayList<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            values.add(json.opt(keys.next()));
        }
        return values;
    }

    @Test
    public void downloadStatsCarryProgressTimesAndClicksAndRefreshTheRecord() {
        JSONObject json = new JSONObject();

        DownloadEventJson.putDownloadStats(info, json);

        List<Object> values = values(json);
        // 25 of 100 bytes gives a progress value of 0.25.
        assertTrue(values.contains(0.25));
        // 3000 + 200 + 100 = 3300: real download time, all connect time and prepare time added
        // together.
        assertTrue("total time", values.contains(3300L));
        assertTrue(values.contains(4));
        // The override timestamp of 1 is replaced by a later effective one.
        assertTrue(record.getEffectiveTimestamp() > 1);
        // The record is refreshed in place; the manager still holds the same instance under the
        // download id.
        assertSame(record, DownloadInfoManager.getInstance().getRecordById(info.getId()));
    }

    @Test
    public void eventFieldRules() {
        JSONObject common = new JSONObject();
        DownloadEventJson.putCommonDownloadInfo(null, common);
        // Even without a download, exactly three fields are written.
        assertEquals("the three flags without a download", 3, common.length());

        JSONObject nothing = new JSONObject();
        // With id -1 and an unknown URL no record matches, so the stats writer adds nothing.
        info.id = -1;
        info.url = "https://download.example/unknown.apk";
        DownloadEventJson.putDownloadStats(info, nothing);
        assertEquals("no record, no stats", 0, nothing.length());

        // putSystemInfo returns the object it filled; its first value begins with the record's
        // click tag "feed".
        JSONObject system = DownloadEventJson.putSystemInfo(new JSONObject(), record);
        assertTrue(((String) values(system).get(0)).startsWith("feed"));

        JSONObject device = new JSONObject();
        DownloadEventJson.putDeviceInfo(device);
        assertEquals(8, device.length());

        JSONObject ad = new JSONObject();
        // A null download adds nothing that breaks the next call; the model info then contributes
        // a 0 value.
        DownloadEventJson.putAdDownloadInfo(null, ad);
        DownloadEventJson.putAdModelInfo(record, ad);
        assertTrue(values(ad).contains(0));
    }
}
