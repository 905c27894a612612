/*
 * Runs SplashPresenter under Robolectric inside a real Activity whose only content is the
 * FrameLayout used as the splash container. builder records every callback as a word in the shared
 * events list, in order. run starts a presenter and advances the main looper ten seconds of fake
 * time, so delayed work such as timeouts can fire. Each test compares the recorded sequence with
 * the expected one.
 */
package app.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fssmyxgs.hbbqapp.AppSingletons;
import com.zenvivel.switchmodel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adswitch.AdPlatform;
import api.splash.Splash_API_KS;

/** The splash ad chain over the configured sources, as the splash screen builds and starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplashPresenterTest {
    private static final AdPlatform[] ALL = {AdPlatform.CSJMORE, AdPlatform.CSJ, AdPlatform.GDT, AdPlatform.KS, AdPlatform.HW};

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        // The no-ad test never sets KS availability itself and counts on starting from this reset
        // state.
        AppSingletons.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private SplashBuilder builder(AdPlatform[] sources) {
        return new SplashBuilder(activity).setSplashContainer(container).setAdSources(sources).setCallback(new SplashCallback() {
            @Override public void onSuccess() { events.add("success"); }
            @Override public void onError() { events.add("error"); }
            @Override public void onTimeout() { events.add("timeout"); }
            @Override public void onShow() { events.add("show"); }
            @Override public void onClick() { events.add("click"); }
        });
    }

    private List<String> run(SplashPresenter presenter) {
        presenter.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return events;
    }

    private List<String> run(SplashBuilder builder) {
        return run(new SplashPresenter(builder));
    }

    @Test
    public void sourcesWithoutAnAdFallThroughToTheOneThatShows() {
        // Only the KS source has an ad here, so the sources before it must pass on and the chain
        // still ends in one show and one success.
        Splash_API_KS.setAdAvailable(true);
        SplashPresenter presenter = new SplashPresenter(builder(ALL));
        // Building the presenter alone already fills the container, and the bottom label shows the
        // app's name.
        TextView appName = container.findViewById(R.id.bottom_appName);
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()), appName.getText());

        assertEquals(List.of("show", "success"), run(presenter));
    }

    @Test
    public void aClickedAdThatReportsSkipEndsWithTheClickAlone() {
        Splash_API_KS.setAdAvailable(true);
        new SplashPresenter(builder(new AdPlatform[]{AdPlatform.KS})).start();
        // idle runs pending tasks without moving the clock, so the KS ad is up but no timer has
        // fired yet.
        shadowOf(Looper.getMainLooper()).idle();
        Splash_API_KS.KSSplashListener ad = Splash_API_KS.getShownListener();
        ad.onClick();
        ad.onSkipped();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // A skip after a click adds neither success nor error.
        assertEquals(List.of("show", "click"), events);
    }

    @Test
    public void aSplashWithoutAdEndsOnceAsAnError() {
        assertEquals(List.of("error"), run(builder(ALL)));

        // events is shared, so it is cleared between cases.
        events.clear();
        assertEquals(List.of("error"), run(builder(null)));

        events.clear();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Even with no active network, the chain still ends in a single error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(List.of("error"), run(builder(ALL)));
    }
}
