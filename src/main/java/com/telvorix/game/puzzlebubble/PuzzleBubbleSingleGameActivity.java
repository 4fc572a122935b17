/*
 * Runs the level mode: reads every level from a raw resource, starts at the saved level and moves
 * on whenever a shot leaves the board empty. The current level and the highest unlocked level are
 * saved in the preferences file the selector also reads.
 */
package com.telvorix.game.puzzlebubble;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Scanner;

import ultimate.apps.bubble.R;

public class PuzzleBubbleSingleGameActivity extends Activity implements BubbleGameView.Listener {

    private SharedPreferences sp;
    private String[][] levels;
    private BubbleGameView gameView;
    private TextView info;
    private int level;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.game);
        gameView = (BubbleGameView) findViewById(R.id.gameView);
        gameView.setListener(this);
        info = (TextView) findViewById(R.id.gameInfo);

        sp = getSharedPreferences("puzzle_bubble", Context.MODE_PRIVATE);
        levels = readLevels(this);
        // startLevel indexes the array with this value, so the stored index must be below the
        // level count.
        level = sp.getInt("level", 0);
        startLevel();
    }

    // res/raw/levels: one block of rows a level, a blank line between levels
    static String[][] readLevels(Context context) {
        // The \A delimiter makes the whole resource a single token; a resource with no characters
        // makes next throw.
        Scanner in = new Scanner(context.getResources().openRawResource(R.raw.levels)).useDelimiter("\\A");
        String[] blocks = in.next().trim().split("\\n\\s*\\n");
        in.close();
        String[][] levels = new String[blocks.length][];
        for (int i = 0; i < blocks.length; i++)
            levels[i] = blocks[i].trim().split("\\s+");
        return levels;
    }

    private void startLevel() {
        gameView.setBoard(levels[level]);
        info.setText(getString(R.string.level, level + 1));
    }

    @Override
    public void onShot(int popped, int fallen) {
        if (!gameView.isCleared())
            return;
        // After the last level, play wraps to the first.
        level = (level + 1) % levels.length;
        SharedPreferences.Editor editor = sp.edit().putInt("level", level);
        // Unlock_level only rises, so wrapping to 0 keeps earlier unlocks.
        if (level > sp.getInt("Unlock_level", 0))
            editor.putInt("Unlock_level", level);
        editor.commit();
        startLevel();
    }

    @Override
    public void onLost() {
        info.setText(getString(R.string.lost, level + 1));
    }

    @Override
    public void onRetry() {
        startLevel();
    }
}
