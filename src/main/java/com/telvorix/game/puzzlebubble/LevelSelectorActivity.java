/*
 * Builds a vertical list with one button per level and lets the player pick any unlocked level;
 * the pick is saved as the current level before the single game opens.
 */
package com.telvorix.game.puzzlebubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class LevelSelectorActivity extends Activity implements View.OnClickListener {

    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER);
        setContentView(list);

        sp = getSharedPreferences("puzzle_bubble", Context.MODE_PRIVATE);
        // The highest open index is the larger of the unlock record and the saved level; with
        // Unlock_level 1 and level 0, the first two buttons are enabled.
        int unlocked = Math.max(sp.getInt("Unlock_level", 0), sp.getInt("level", 0));
        int count = PuzzleBubbleSingleGameActivity.readLevels(this).length;
        for (int i = 0; i < count; i++) {
            Button button = new Button(this);
            button.setText(String.valueOf(i + 1));
            button.setTag(i);
            button.setEnabled(i <= unlocked);
            button.setOnClickListener(this);
            list.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the single game reads the chosen index in its onCreate.
        sp.edit().putInt("level", (Integer) v.getTag()).commit();
        startActivity(new Intent(this, PuzzleBubbleSingleGameActivity.class));
        // Finishing removes the selector, so going back skips it.
        finish();
    }
}
