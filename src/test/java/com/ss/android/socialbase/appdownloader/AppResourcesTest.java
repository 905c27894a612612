/*
 * Tests lookup of a string resource id by name: a known name gives its R id, while an unknown name
 * or a null context gives 0.
 */
package com.ss.android.socialbase.appdownloader;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fssmyxgs.hbbqapp.R;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    @Test
    public void textsAreFoundByNameInTheAppsPackageAndMissingOnesGiveZero() {
        Application app = RuntimeEnvironment.getApplication();
        // getResIdFromAppContext reads the context kept in DownloadComponentManager, so it has to
        // be set first.
        DownloadComponentManager.setAppContext(app);

        assertEquals(R.string.app_name, AppResources.getResIdFromAppContext("app_name"));
        assertEquals(R.string.app_name, AppResources.getResIdForContext(app, "app_name"));
        assertEquals(0, AppResources.getResIdFromAppContext("no_such_text"));
        assertEquals(0, AppResources.getResIdForContext(null, "app_name"));
    }
}
