/*
 * Static settings for the install-tracking partners: the setters store each partner's ids, and
 * register starts every partner whose id is set. The setters must run before register, which reads
 * the fields only when it is called, so a later setter takes effect only at the next register.
 */
package com.dorrara.android.cpi;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.sponsorpay.SponsorPay;
import com.tapjoy.TapjoyConnect;

import net.metaps.sdk.Factory;

/**
 * Keeps the install-tracking partners' settings and starts the partners that have one.
 */
public class DorraraAgentBase
{
	private static String sTapjoyAppId;
	private static String sTapjoySecret;
	private static String sAppsFlyerDevKey;
	private static String sSponsorPayAppId;
	private static String sMetapsAppId;

	public static void setTapjoy(String appId, String secret)
	{
		sTapjoyAppId = appId;
		sTapjoySecret = secret;
	}

	public static void setAppsFlyer(String devKey)
	{
		sAppsFlyerDevKey = devKey;
	}

	public static void setSponsorPay(String appId)
	{
		sSponsorPayAppId = appId;
	}

	public static void setMetaps(String appId)
	{
		sMetapsAppId = appId;
	}

	public static void register(Context context)
	{
		// A partner whose id is null or empty is skipped.
		if(!TextUtils.isEmpty(sTapjoyAppId))
			TapjoyConnect.requestTapjoyConnect(context, sTapjoyAppId, sTapjoySecret);
		if(!TextUtils.isEmpty(sAppsFlyerDevKey))
			AppsFlyerLib.sendTracking(context, sAppsFlyerDevKey);
		if(!TextUtils.isEmpty(sSponsorPayAppId))
			SponsorPay.start(sSponsorPayAppId, context);
		if(!TextUtils.isEmpty(sMetapsAppId))
			Factory.initialize(context, sMetapsAppId);
	}
}
