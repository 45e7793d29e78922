// Stand-in for the Metaps SDK's Factory: the call that starts install tracking,
// logged under the tag "Factory".
package net.metaps.sdk;

import android.content.Context;
import android.util.Log;

public class Factory {

    public static void initialize(Context context, String appId) {
        // Only logs; nothing reaches Metaps.
        Log.i("Factory", "start " + appId);
    }
}
