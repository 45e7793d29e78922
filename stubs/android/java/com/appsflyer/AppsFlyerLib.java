// Stand-in for the AppsFlyer SDK's AppsFlyerLib: the call that starts install tracking,
// logged under the tag "AppsFlyerLib".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    public static void sendTracking(Context context, String devKey) {
        // Only logs; nothing is sent.
        Log.i("AppsFlyerLib", "start " + devKey);
    }
}
