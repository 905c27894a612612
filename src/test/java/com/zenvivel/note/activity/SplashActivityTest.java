/*
 * Drives SplashActivity through each way a launch can go: the privacy dialog on a first start
 * (agree or decline), a later start that skips the dialog, an SDK that never starts, and an ad
 * config that closes the splash ad. Each test clears the app singletons, launches the activity and
 * runs ten virtual seconds of posted work. It then checks that exactly one MainActivity start was
 * recorded and which boolean extras that start carries. The last test also builds MainActivity
 * from that intent.
 */
package com.zenvivel.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.fssmyxgs.hbbqapp.AppSingletons;
import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.MyApplication;
import com.zenvivel.note.utils.AppPrefs;
import com.zenvivel.toutiaolibrary.TTManagerHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adgate.ConfigGate;
import privacy.PrivacyDialog;

/** The launch: privacy consent on the first start, then the countdown or the splash ad, then the main screen once. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears what AppSingletons holds, such as the SDK start and a cached ad config. Without
        // this, one test's state would carry into the next.
        AppSingletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private SplashActivity launch() {
        // setup() runs create, start and resume. Idling the main looper afterwards runs the work
        // onCreate posted, so the privacy dialog is already on screen when a test looks for it.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void idle() {
        // Ten seconds of virtual time, enough for the countdown or the ad's time-out to reach its
        // ending. No real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The launch extras, by value: the keys are the app's own. */
    private static List<Boolean> extras(Intent intent) {
        // Only the values are compared, so the app's own key names never appear in the tests. Each
        // extra is read with getBoolean, which gives false for a key that holds another type.
        Bundle extras = intent.getExtras();
        List<Boolean> values = new ArrayList<>();
        for (String key : extras.keySet()) {
            values.add(extras.getBoolean(key));
        }
        // Sorting removes any dependence on the Bundle's key order. For example, {k1=true,
        // k2=false} becomes [false, true].
        values.sort(null);
        return values;
    }

    private Intent mainStartedOnce() {
        // Takes the first recorded start and asserts that it targets MainActivity. It then asserts
        // that no second start follows, so a double hand-over fails the test.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        return main;
    }

    @Test
    public void firstLaunchAgreeStartsTheSdkAndGoesOnToTheMainScreen() {
        SplashActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // Back must be consumed while the dialog is showing, so consent cannot be skipped with the
        // back key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        dialog.findViewById(R.id.privacy_agree).performClick();
        idle();

        assertFalse(dialog.isShowing());
        // Agreeing clears the pending flag and starts the SDK in the same step.
        assertFalse(AppPrefs.isPrivacyPending(app));
        assertTrue(TTManagerHolder.getInitSuccess());
        // No ad config yet: the default source has no ad, so the splash ends in its error ending.
        assertEquals(List.of(false, true), extras(mainStartedOnce()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeEndsTheProcess() {
        SplashActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_disagree).performClick();
        idle();

        // Declining kills the process. The flag stays pending, so the dialog would show again on
        // the next launch, and nothing is started or finished.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(AppPrefs.isPrivacyPending(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void laterLaunchStartsTheSdkWithTheProcessAndSkipsTheDialog() {
        // Stands for a process start after consent was given: MyApplication.onCreate starts the
        // SDK itself once nothing is pending.
        AppPrefs.setPrivacyPending(app, false);
        ((MyApplication) app).onCreate();
        assertTrue(TTManagerHolder.getInitSuccess());

        SplashActivity activity = launch();
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        idle();

        assertEquals(List.of(false, true), extras(mainStartedOnce()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anSdkThatNeverStartsStillLeadsToTheMainScreen() {
        // The flag is cleared but onCreate is not run again, so the SDK stays unstarted. The
        // splash must still end with the same extras as the error ending.
        AppPrefs.setPrivacyPending(app, false);
        SplashActivity activity = launch();
        idle();

        assertFalse(TTManagerHolder.getInitSuccess());
        assertEquals(List.of(false, true), extras(mainStartedOnce()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedSplashAdOnlyCountsDown() throws Exception {
        AppPrefs.setPrivacyPending(app, false);
        // The only entry marks the splash action with adIsOpen false, so the splash should count
        // down instead of loading an ad.
        AppSingletons.cacheAdConfig(app, "{\"statusCode\":200,\"data\":[{\"uadActionKey\":\"splash\",\"uadSdkSort\":\"x\",\"adIsOpen\":false}]}",
                () -> ConfigGate.INSTANCE.isSplashAdClosed(app));

        SplashActivity activity = launch();
        idle();

        Intent main = mainStartedOnce();
        // [true, true] here against [false, true] for the error ending. The two endings differ in
        // one extra.
        assertEquals(List.of(true, true), extras(main));
        assertTrue(activity.isFinishing());

        // the main screen takes it as the splash's hand-over: it arms the daily dialog
        ScreenTestSupport.start(app);
        ShadowEnvironment.addExternalDir("emulated");
        assertFalse(AppPrefs.isDailyDialogArmed(app));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The daily-dialog flag is false before MainActivity starts, so this assert shows that
        // starting from the countdown intent is what sets it.
        assertTrue(AppPrefs.isDailyDialogArmed(app));
    }
}
