// Stand-in for the Mobvista ad SDK's banner: an empty View that a layout can hold; it loads no ad.
package com.mobvista.sdk.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
