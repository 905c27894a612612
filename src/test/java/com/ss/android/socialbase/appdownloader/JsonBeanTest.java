/*
 * Tests that JsonBean survives a round trip through toJsonString and parseJson with all five
 * fields intact. An empty string parses to null, while text that is not JSON still gives a bean,
 * whose code is -1.
 */
package com.ss.android.socialbase.appdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonBeanTest {
    @Test
    public void aBeanComesBackFromItsJson() {
        JsonBean bean = new JsonBean();
        bean.value = "v";
        bean.label = "l";
        bean.detail = "d";
        bean.extra = "e";
        bean.code = 42;

        JsonBean back = JsonBean.parseJson(bean.toJsonString());

        assertEquals("v", back.value);
        assertEquals("l", back.label);
        assertEquals("d", back.detail);
        assertEquals("e", back.extra);
        assertEquals(42, back.code);
        // Empty input gives no bean at all.
        assertNull(JsonBean.parseJson(""));
        // Text that is not JSON still gives a bean, with code -1.
        assertEquals(-1, JsonBean.parseJson("not json").code);
    }
}
