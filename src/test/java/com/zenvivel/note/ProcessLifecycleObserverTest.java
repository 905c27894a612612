package com.zenvivel.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fssmyxgs.hbbqapp.AppSingletons;
import com.zenvivel.note.activity.FullVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import adgate.ConfigGate;
import config.ConfigStoreImpl;

/**
 * The full-screen video when the app comes back to the foreground. The interval setting is read
 * under the app's own key, so the shadow below answers 1 second for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessLifecycleObserverTest.ShadowConfigStoreImpl.class, instrumentedPackages = "config")
public class ProcessLifecycleObserverTest {
    private MyApplication app;
    private ProcessLifecycleObserver observer;
    private final LifecycleOwner owner = ProcessLifecycleOwner.get();

    @Implements(ConfigStoreImpl.class)
    public static class ShadowConfigStoreImpl {
        @Implementation
        public int getInt(Context context, String key) {
            return 1;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        observer = app.processLifecycleObserver;
        // The page the user is on, as the app's activity callbacks report it.
        Robolectric.buildActivity(Activity.class).setup();
    }

    private void leaveAndComeBack(long awayMillis) throws InterruptedException {
        observer.onStop(owner);
        Thread.sleep(awayMillis);
        observer.onStart(owner);
    }

    private void cacheFullVideo(boolean open) throws Exception {
        AppSingletons.cacheAdConfig(app, "{\"statusCode\":200,\"data\":[{\"uadActionKey\":\"full_video\",\"uadSdkSort\":\"x\",\"adIsOpen\":" + open + "}]}",
                () -> ConfigGate.INSTANCE.isFullVideoEnabled(app) == open);
    }

    @Test
    public void comingBackAfterTheIntervalShowsTheVideoUntilItEnds() throws Exception {
        cacheFullVideo(true);
        observer.onStart(owner);
        leaveAndComeBack(2100);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullVideoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The ad stand-in has no ad, so the screen closes again.
        FullVideoActivity video = Robolectric.buildActivity(FullVideoActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(video.isFinishing());
    }

    @Test
    public void noVideoAtLaunchTooSoonOrWhenTheConfigClosesIt() throws Exception {
        cacheFullVideo(true);
        leaveAndComeBack(2100);
        assertNull(shadowOf(app).getNextStartedActivity());

        leaveAndComeBack(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        cacheFullVideo(false);
        leaveAndComeBack(2100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
