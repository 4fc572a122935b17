/*
 * Shows the about screen: when created, the activity only inflates the about layout, with no other
 * logic.
 */
package com.telvorix.game.puzzlebubble;

import android.app.Activity;
import android.os.Bundle;

import ultimate.apps.bubble.R;

public class AboutActivity extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.about);
    }
}
