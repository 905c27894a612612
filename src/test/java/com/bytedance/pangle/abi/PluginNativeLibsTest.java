/*
 * Tests PluginNativeLibs with small zip files written to a temporary folder and used as APKs.
 * setUp fixes the device ABI list and clears the cached ABI, so each test detects it afresh.
 * Calling Zeus.init with the application lets getAbi consult the host APK named by sourceDir; with
 * null there is no host APK, and the first device ABI is chosen. Several tests call getAbi while
 * Zeus has no application, so the ABI is settled before a plugin is scanned or extracted.
 */
package com.bytedance.pangle.abi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.util.Pair2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginNativeLibsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Zeus.init(app);
        // Order matters: the first entry is what getAbi falls back to.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a", "armeabi"});
        // the ABI is found once per process (at class load); each test detects it again with getAbi
        ReflectionHelpers.setStaticField(PluginNativeLibs.class, "cachedAbi", null);
    }

    /** A zip with one entry per name, each holding its own name as bytes. */
    private File zip(String fileName, String... entries) throws Exception {
        File file = folder.newFile(fileName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Later checks compare an extracted file's bytes with an entry path to tell which
                // folder's copy was written.
                out.write(entry.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void abiIsTheFirstDeviceAbiTheHostApkShips() throws Exception {
        // The host ships armeabi-v7a and armeabi but no arm64-v8a, so the first device ABI it
        // covers is armeabi-v7a.
        File hostApk = zip("host.apk", "classes.dex", "lib/armeabi-v7a/libhost.so", "lib/armeabi/libhost.so");
        app.getApplicationInfo().sourceDir = hostApk.getAbsolutePath();
        // The package manager's copy of the application info gets the same path as the app's own.
        org.robolectric.Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = hostApk.getAbsolutePath();

        assertEquals("armeabi-v7a", PluginNativeLibs.getAbi());
        assertEquals(32, PluginNativeLibs.getAbiBits());
    }

    @Test
    public void abiFallsBackToTheFirstDeviceAbiWithoutAHostApk() {
        Zeus.init(null);

        assertEquals("arm64-v8a", PluginNativeLibs.getAbi());
        assertEquals(64, PluginNativeLibs.getAbiBits());
    }

    @Test
    public void scanGroupsNativeLibsByAbiAndTellsWhetherTheCurrentAbiIsThere() throws Exception {
        Zeus.init(null);
        PluginNativeLibs.getAbi();
        File plugin = zip("plugin.apk", "classes.dex", "assets/readme.txt",
                "lib/arm64-v8a/liba.so", "lib/arm64-v8a/libb.so", "lib/x86/liba.so");

        // first says whether the current ABI has libraries. second maps each ABI folder under lib/
        // to its entries, so classes.dex and the asset leave just two keys.
        Pair2<Boolean, Map<String, List<ZipEntry>>> result = PluginNativeLibs.scanPluginLibs(plugin);

        assertTrue(result.first);
        assertEquals(2, result.second.size());
        assertEquals(2, result.second.get("arm64-v8a").size());
        assertEquals(1, result.second.get("x86").size());

        File otherAbiOnly = zip("other.apk", "lib/x86/liba.so");
        // A zip with only x86 libraries while arm64-v8a is current gives false.
        assertFalse(PluginNativeLibs.scanPluginLibs(otherAbiOnly).first);
        // no native libraries at all: nothing can mismatch
        assertTrue(PluginNativeLibs.scanPluginLibs(zip("plain.apk", "classes.dex")).first);
        // not a zip: reported as not compatible, with nothing found
        File broken = folder.newFile("broken.apk");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        assertFalse(PluginNativeLibs.scanPluginLibs(broken).first);
    }

    @Test
    public void extractCopiesSharedHostLibsThenTheCurrentAbisLibs() throws Exception {
        Zeus.init(null);
        PluginNativeLibs.getAbi();
        // The ABI was fixed as arm64-v8a without a host APK; init with the application then gives
        // access to its nativeLibraryDir for the shared host library.
        Zeus.init(app);
        File hostLibs = folder.newFolder("hostlibs");
        Files.write(new File(hostLibs, "libshared.so").toPath(), "host".getBytes(StandardCharsets.UTF_8));
        app.getApplicationInfo().nativeLibraryDir = hostLibs.getAbsolutePath();
        // Marks libshared.so as a host library that the demo plugin shares, so it is copied from
        // nativeLibraryDir into the target.
        Zeus.getPlugin("demo").mSharedHostSos.add("libshared.so");
        File plugin = zip("demo.apk", "lib/arm64-v8a/libplugin.so", "lib/x86/libother.so");
        // out does not exist yet, so extraction has to create it.
        File target = new File(folder.getRoot(), "out");

        PluginNativeLibs.extractSharedHostSos(plugin, target, "demo", null);

        assertArrayEquals("host".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(target, "libshared.so").toPath()));
        assertArrayEquals("lib/arm64-v8a/libplugin.so".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(target, "libplugin.so").toPath()));
        // Libraries of other ABIs are left in the zip.
        assertFalse(new File(target, "libother.so").exists());
    }

    @Test
    public void pairedArmAbisStandInForEachOther() throws Exception {
        // Only armeabi-v7a here, replacing the list from setUp.
        ShadowBuild.setSupportedAbis(new String[]{"armeabi-v7a"});
        Zeus.init(null);
        PluginNativeLibs.getAbi();
        File plugin = zip("arm.apk", "lib/armeabi-v7a/liba.so", "lib/armeabi/liba.so", "lib/armeabi/libb.so");
        File target = new File(folder.getRoot(), "arm");

        PluginNativeLibs.extractSharedHostSos(plugin, target, "arm", null);

        // the current ABI's copy wins for a name in both folders, the other folder fills the gaps
        assertArrayEquals("lib/armeabi-v7a/liba.so".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(target, "liba.so").toPath()));
        assertTrue(new File(target, "libb.so").exists());
    }

    @Test
    public void containsNativeLibLooksForAnyLibEntry() throws Exception {
        assertTrue(PluginNativeLibs.containsNativeLib(zip("with.apk", "classes.dex", "lib/x86_64/libz.so")));
        // Neither classes.dex nor a file outside lib/ counts, even one with .so in its name.
        assertFalse(PluginNativeLibs.containsNativeLib(zip("without.apk", "classes.dex", "res/raw/a.so.txt")));
        File broken = folder.newFile("broken.apk");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // A file that is not a zip gives false instead of an exception.
        assertFalse(PluginNativeLibs.containsNativeLib(broken));
    }
}
