// Stand-in for the Mobvista ad SDK: no network, no ad; the full-screen ad request goes to the log (tag SDKManager).
package com.mobvista.sdk.ad;

import android.content.Context;
import android.util.Log;

public class SDKManager {
    public SDKManager(Context context) {
    }

    public void showFullScreenAd() {
        Log.i("SDKManager", "showFullScreenAd");
    }
}
