/*
 * Holds one lazily created config that reads the music setting from the app's private preferences;
 * init must run before isMusicOn, which defaults to on.
 */
package com.telvorix.game.puzzlebubble;

import android.content.Context;
import android.content.SharedPreferences;

public class GameConfig {
    private static GameConfig instance;
    private SharedPreferences sp;

    public static GameConfig getInstance() {
        if (instance == null)
            instance = new GameConfig();
        return instance;
    }

    public void init(Context context) {
        sp = context.getSharedPreferences("puzzle_bubble", Context.MODE_PRIVATE);
    }

    public boolean isMusicOn() {
        return sp.getBoolean("music_on", true);
    }
}
