// Stand-in for the Tapjoy SDK's TapjoyConnect: the connect call that starts install tracking,
// logged under the tag "TapjoyConnect".
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        // Ignores secretKey; sends nothing.
        Log.i("TapjoyConnect", "start " + appId);
    }
}
