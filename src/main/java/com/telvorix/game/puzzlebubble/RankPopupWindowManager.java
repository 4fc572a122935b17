/*
 * Shows the arcade leaderboard in a focusable popup sized to its content. setupPopup must run
 * before showPopup, and ScoreManager must already be initialised.
 */
package com.telvorix.game.puzzlebubble;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvorix.game.puzzlebubble.arcade.ScoreManager;

import java.util.List;

import ultimate.apps.bubble.R;

// The leaderboard: a popup at the button with the arcade scores, best first.
public class RankPopupWindowManager {
    private final Activity activity;
    private PopupWindow popup;
    private TextView rankList;

    public RankPopupWindowManager(Activity activity) {
        this.activity = activity;
    }

    public void setupPopup(Context context) {
        // The inflated layout's root is used directly as the text view.
        rankList = (TextView) LayoutInflater.from(context).inflate(R.layout.rank_popup, null);
        popup = new PopupWindow(rankList, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void showPopup(View anchor) {
        List<Integer> scores = ScoreManager.getInstance().getScores();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < scores.size(); i++)
            text.append(i + 1).append(". ").append(scores.get(i)).append('\n');
        rankList.setText(scores.isEmpty() ? activity.getString(R.string.no_scores) : text.toString().trim());
        popup.showAsDropDown(anchor);
    }
}
