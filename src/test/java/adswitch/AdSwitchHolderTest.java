/*
 * Exercises the ad-switch request against a local MockWebServer under Robolectric. setUp resets
 * the app singletons and points the adswitch.url system property at the server, keeping the old
 * value for tearDown to restore. The first test checks the shape of the POST and that its reply
 * reaches ConfigGate; the second sends failing replies and checks that the first config stays in
 * force. Results are polled with waitFor rather than read right after sendRequest returns.
 */
package adswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fssmyxgs.hbbqapp.AppSingletons.waitFor;

import android.content.Context;

import com.fssmyxgs.hbbqapp.AppSingletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import adgate.ConfigGate;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The ad-switch request against a local server, the cached config and the gate answering from it. */
@RunWith(RobolectricTestRunner.class)
public class AdSwitchHolderTest {
    /**
     * One closed splash slot and one open full_video slot, both naming a source the app does not
     * know.
     */
    private static final String CONFIG = "{\"statusCode\":200,\"data\":["
            + "{\"uadActionKey\":\"splash\",\"uadSdkSort\":\"unknown\",\"adIsOpen\":false},"
            + "{\"uadActionKey\":\"full_video\",\"uadSdkSort\":\"unknown\",\"adIsOpen\":true}]}";

    private final MockWebServer server = new MockWebServer();
    private String url;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Clears any config cached by an earlier test, so the opening false checks start from
        // nothing.
        AppSingletons.reset();
        context = RuntimeEnvironment.getApplication();
        url = System.getProperty("adswitch.url");
        server.start();
        // The client fills in the value after t=, and the test expects that value to be digits.
        System.setProperty("adswitch.url", server.url("/switch?t=").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.setProperty("adswitch.url", url);
    }

    @Test
    public void signedRequestCachesTheConfigTheGateAnswersFrom() throws Exception {
        assertFalse(ConfigGate.INSTANCE.isFullVideoEnabled(context));
        assertFalse(ConfigGate.INSTANCE.isConfigReady(context));
        assertFalse(ConfigGate.INSTANCE.isSplashAdClosed(context));

        server.enqueue(new MockResponse().setBody(CONFIG));
        AdSwitchHolder.Companion.getInstance().sendRequest(context, "channel", 1, "1.0");

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertTrue(request.getPath().matches("/switch\\?t=\\d+"));
        String form = request.getBody().readUtf8();
        // Six form fields, one of which carries the channel value passed to sendRequest.
        assertEquals(6, form.split("&").length);
        assertTrue(form.contains("=channel&") || form.endsWith("=channel"));
        waitFor(() -> ConfigGate.INSTANCE.isFullVideoEnabled(context));

        // Sources the app doesn't know fall back to CSJ; the closed splash slot means countdown only.
        assertArrayEquals(new AdPlatform[]{AdPlatform.CSJ}, ConfigGate.INSTANCE.loadPlatforms(context));
        assertTrue(ConfigGate.INSTANCE.isConfigReady(context));
        assertTrue(ConfigGate.INSTANCE.isSplashAdClosed(context));
        // banner is absent from the reply, so it has no open slot.
        assertFalse(AdSwitchHolder.Companion.getInstance().hasAdOpen(context, "banner"));
    }

    @Test
    public void rejectedRepliesKeepTheCachedConfig() throws Exception {
        server.enqueue(new MockResponse().setBody(CONFIG));
        AdSwitchHolder.Companion.getInstance().sendRequest(context, "channel", 1, "1.0");
        waitFor(() -> ConfigGate.INSTANCE.isFullVideoEnabled(context));

        // A 500 status, an empty body, a reply whose statusCode is 500, and broken JSON.
        MockResponse[] rejected = {
                new MockResponse().setResponseCode(500).setBody(CONFIG),
                new MockResponse().setBody(""),
                new MockResponse().setBody("{\"statusCode\":500,\"data\":[]}"),
                new MockResponse().setBody("{not json"),
        };
        for (MockResponse reply : rejected) {
            // A new log line under UMPostUtils is taken as the sign that each reply has been dealt
            // with, before the gate is checked again.
            int reports = ShadowLog.getLogsForTag("UMPostUtils").size();
            server.enqueue(reply);
            AdSwitchHolder.Companion.getInstance().sendRequest(context, "channel", 1, "1.0");
            waitFor(() -> ShadowLog.getLogsForTag("UMPostUtils").size() > reports);
            assertTrue(ConfigGate.INSTANCE.isFullVideoEnabled(context));
        }
    }
}
