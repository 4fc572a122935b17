/*
 * Keeps the arcade high scores as one comma-separated string preference; the lazily created
 * singleton needs init before either method.
 */
package com.telvorix.game.puzzlebubble.arcade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The best ten arcade scores, best first, kept in SharedPreferences "puzzle_bubble".
public class ScoreManager {
    private static final int KEPT = 10;
    private static ScoreManager instance;
    private SharedPreferences sp;

    public static ScoreManager getInstance() {
        if (instance == null)
            instance = new ScoreManager();
        return instance;
    }

    public void init(Context context) {
        sp = context.getSharedPreferences("puzzle_bubble", Context.MODE_PRIVATE);
    }

    public List<Integer> getScores() {
        List<Integer> scores = new ArrayList<>();
        // An absent key yields the empty string, whose split gives a single empty part, which the
        // check skips.
        for (String s : sp.getString("arcade_scores", "").split(","))
            if (!s.isEmpty())
                scores.add(Integer.valueOf(s));
        return scores;
    }

    public void addScore(int score) {
        List<Integer> scores = getScores();
        scores.add(score);
        // Sorting descending and keeping the first KEPT drops the lowest: adding 50 to 1000,40
        // stores 1000,50,40, and equal scores are both kept.
        Collections.sort(scores, Collections.reverseOrder());
        sp.edit().putString("arcade_scores", TextUtils.join(",", scores.subList(0, Math.min(KEPT, scores.size())))).commit();
    }
}
