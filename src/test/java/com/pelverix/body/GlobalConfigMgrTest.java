/*
 * Checks that, on a fresh Robolectric application, the shock setting reads true and sound reads
 * false, and that values set through the same Context are read back.
 */
package com.pelverix.body;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigMgrTest {

    @Test
    public void settingsStartAtTheirDefaultsAndKeepWhatIsSet() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(GlobalConfigMgr.getShock(context));
        assertFalse(GlobalConfigMgr.getSound(context));

        // Both settings are flipped away from their defaults, so a setter that had no effect would
        // fail the asserts that follow.
        GlobalConfigMgr.setShock(context, false);
        GlobalConfigMgr.setSound(context, true);

        assertFalse(GlobalConfigMgr.getShock(context));
        assertTrue(GlobalConfigMgr.getSound(context));
    }
}
