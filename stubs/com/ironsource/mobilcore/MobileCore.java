// Stand-in for the MobileCore ad SDK: no network, no ads; calls go to the log (tag MobileCore).
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {
    private static final String TAG = "MobileCore";

    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { ALL_UNITS, STICKEEZ }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... units) {
    }

    public static void showOfferWall(Activity activity, CallbackResponse callback) {
        Log.i(TAG, "showOfferWall");
        callback.onConfirmation(CallbackResponse.TYPE.OFFERWALL_CLOSED);
    }

    public static void setStickeezReadyListener(OnReadyListener listener) {
        listener.onReady(AD_UNITS.STICKEEZ);
    }

    public static void showStickee(Activity activity) {
        Log.i(TAG, "showStickee");
    }
}
