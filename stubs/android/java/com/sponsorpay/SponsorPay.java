// Stand-in for the SponsorPay SDK's SponsorPay: the call that starts install tracking,
// logged under the tag "SponsorPay".
package com.sponsorpay;

import android.content.Context;
import android.util.Log;

public class SponsorPay {

    public static void start(String appId, Context context) {
        // Only logs; nothing reaches SponsorPay.
        Log.i("SponsorPay", "start " + appId);
    }
}
