// Stand-in for the Mobvista ad SDK's floating ad: it loads and shows nothing.
package com.mobvista.sdk.ad;

import android.content.Context;

public class FloatAdView {
    public FloatAdView(Context context, int iconResId, Object listener) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestory() {
    }
}
