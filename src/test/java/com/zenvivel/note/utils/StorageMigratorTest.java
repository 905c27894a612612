/*
 * Tests StorageMigrator.migrateLegacyData, which moves the app's files from sdcardAppDir and
 * documentsAppDir into documentsAltAppDir. Set-up writes a file into each old folder, one of them
 * nested under sub. The tests then allow or ignore the all-files-access app op and check where the
 * files end up.
 */
package com.zenvivel.note.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StorageMigratorTest {
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // initPaths fills the folder fields that set-up and the tests read; it must come before
        // them.
        StorageMigrator.initPaths(app);
        write(new File(StorageMigrator.sdcardAppDir, "a.txt"), "from the sd card");
        write(new File(StorageMigrator.documentsAppDir, "sub" + File.separator + "b.txt"), "from documents");
    }

    /** A device with shared storage, and the all-files access a user grants in the settings (API 30+). */
    private void allFilesAccess(int mode) {
        // Adds an emulated external dir so shared storage exists. setMode then sets
        // MANAGE_EXTERNAL_STORAGE for this app's uid and package.
        ShadowEnvironment.addExternalDir("emulated");
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void migrateLegacyData_movesBothOldFoldersIntoTheNewOne() throws IOException {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);

        // With access allowed, both old trees merge into the new folder and keep their sub paths.
        // Both old folders are then removed.
        StorageMigrator.migrateLegacyData(app);

        assertEquals("from the sd card", read(new File(StorageMigrator.documentsAltAppDir, "a.txt")));
        assertEquals("from documents", read(new File(StorageMigrator.documentsAltAppDir, "sub" + File.separator + "b.txt")));
        assertFalse(new File(StorageMigrator.sdcardAppDir).exists());
        assertFalse(new File(StorageMigrator.documentsAppDir).exists());
    }

    @Test
    public void migrateLegacyData_withoutStorageAccess_leavesTheOldFolders() {
        allFilesAccess(AppOpsManager.MODE_IGNORED);

        // With the op ignored, nothing moves and the new folder is not created.
        StorageMigrator.migrateLegacyData(app);

        assertTrue(new File(StorageMigrator.sdcardAppDir, "a.txt").exists());
        assertFalse(new File(StorageMigrator.documentsAltAppDir).exists());
    }
}
