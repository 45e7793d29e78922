/*
 * Hands the Tapjoy, AppsFlyer, SponsorPay and Metaps settings to static setters on the base agent,
 * then calls the base registration with the given Context, in that fixed order.
 */
package com.dorrara.sdk;

import android.content.Context;

import com.dorrara.android.cpi.DorraraAgentBase;

public final class DorraraAgent extends DorraraAgentBase
{
    public static String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
    public static String TAPJOY_SECRET = "YOUR_TAPJOY_SECRET";
    public static String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    public static String SPONSORPAY_APP_ID = "YOUR_SPONSORPAY_APP_ID";
    /**
     * The empty string goes to setMetaps unchanged; nothing here checks it.
     */
    public static String METAPS_APP_ID = "";
    
    public static void register(Context context)
    {
        DorraraAgent.setTapjoy(TAPJOY_APP_ID, TAPJOY_SECRET);
        DorraraAgent.setAppsFlyer(APPSFLYER_DEV_KEY);
        DorraraAgent.setSponsorPay(SPONSORPAY_APP_ID);
        DorraraAgent.setMetaps(METAPS_APP_ID);
        // Named through the base class because this static method hides it; an unqualified
        // register(context) would call itself forever.
        DorraraAgentBase.register(context);
    }

}
