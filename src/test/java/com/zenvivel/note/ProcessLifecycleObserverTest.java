package com.zenvivel.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fssmyxgs.hbbqapp.AppSingletons;
import com.zenvivel.note.activity.FullVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adgate.ConfigGate;
import adswitch.AdSwitchHolder;

/**
 * The full-screen video when the app comes back to the foreground. The interval comes with the
 * ad-switch reply, under the app's own key.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessLifecycleObserverTest {
    private MyApplication app;
    private ProcessLifecycleObserver observer;
    private final LifecycleOwner owner = ProcessLifecycleOwner.get();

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

    /** The interval's key as the observer itself reads it (used at run time only, never shown). */
    private static String intervalKey() throws Exception {
        Object companion = ProcessLifecycleObserver.class.getDeclaredField("Companion").get(null);
        Method decode = companion.getClass().getDeclaredMethod("decode", int.class, int.class, int.class);
        decode.setAccessible(true);
        return (String) decode.invoke(companion, 89, 99, 5414);
    }

    /** Caches a reply that opens or closes the video, with an interval of 1 second. */
    private void cacheFullVideo(boolean open) throws Exception {
        cacheFullVideo(open, true);
    }

    private void cacheFullVideo(boolean open, boolean withInterval) throws Exception {
        String key = intervalKey();
        int interval = withInterval ? 1 : 0;
        JSONObject reply = new JSONObject("{\"statusCode\":200,\"data\":[{\"uadActionKey\":\"full_video\",\"uadSdkSort\":\"x\",\"adIsOpen\":" + open + "}]}");
        if (withInterval) {
            reply.put(key, interval);
        }
        AppSingletons.cacheAdConfig(app, reply.toString(), () -> ConfigGate.INSTANCE.isFullVideoEnabled(app) == open
                && AdSwitchHolder.Companion.getInstance().getConfigStore().getInt(app, key) == interval);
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
    public void aWholeMinuteAwayCountsInFull() throws Exception {
        cacheFullVideo(true);
        observer.onStart(owner);
        observer.onStop(owner);
        // a minute away, without waiting it out: the stop time the observer noted moves back
        Field stop = ProcessLifecycleObserver.class.getDeclaredField("lastStopTime");
        stop.setAccessible(true);
        stop.setLong(observer, stop.getLong(observer) - 60_000);
        observer.onStart(owner);

        assertEquals(FullVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noVideoAtLaunchTooSoonWhenTheConfigClosesItOrGivesNoInterval() throws Exception {
        cacheFullVideo(true);
        leaveAndComeBack(2100);
        assertNull(shadowOf(app).getNextStartedActivity());

        leaveAndComeBack(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        cacheFullVideo(false);
        leaveAndComeBack(2100);
        assertNull(shadowOf(app).getNextStartedActivity());

        // a reply without the interval keeps the video off
        cacheFullVideo(true, false);
        leaveAndComeBack(2100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
