/*
 * Checks that DorraraAgent.register starts each partner SDK whose id is set, by reading the "start
 * <id>" line that each stub logs under its own tag. Metaps starts only once its id is set.
 */
package com.dorrara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DorraraAgentTest {

    private static String started(String tag) {
        // Null when the tag logged nothing, otherwise the first message, so a second register does
        // not change the result.
        return ShadowLog.getLogsForTag(tag).isEmpty() ? null : ShadowLog.getLogsForTag(tag).get(0).msg;
    }

    @Test
    public void registerStartsEachPartnerWhoseIdIsSet() {
        Application app = RuntimeEnvironment.getApplication();
        DorraraAgent.register(app);
        assertEquals("start YOUR_TAPJOY_APP_ID", started("TapjoyConnect"));
        assertEquals("start YOUR_APPSFLYER_DEV_KEY", started("AppsFlyerLib"));
        assertEquals("start YOUR_SPONSORPAY_APP_ID", started("SponsorPay"));
        assertTrue(ShadowLog.getLogsForTag("Factory").isEmpty());

        DorraraAgent.METAPS_APP_ID = "metaps-1";
        try {
            DorraraAgent.register(app);
            assertEquals("start metaps-1", started("Factory"));
        } finally {
            // METAPS_APP_ID is static, so it is put back to empty for the tests that follow.
            DorraraAgent.METAPS_APP_ID = "";
        }
    }
}
