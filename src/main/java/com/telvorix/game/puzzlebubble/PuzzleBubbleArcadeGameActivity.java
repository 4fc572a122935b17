/*
 * Runs the endless arcade mode on the shared board view: random boards, a running score, and a new
 * row pushed in after every fifth shot. A loss stores the score with ScoreManager; a retry, or the
 * first start, resets both score and shot count.
 */
package com.telvorix.game.puzzlebubble;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telvorix.game.puzzlebubble.arcade.ScoreManager;

import java.util.Random;

import ultimate.apps.bubble.R;

public class PuzzleBubbleArcadeGameActivity extends Activity implements BubbleGameView.Listener {

    /**
     * Starting and pushed rows use only colours 0–4.
     */
    static final int SHOTS_PER_ROW = 5, COLOURS = 5, START_ROWS = 5;

    private final Random random = new Random();
    private BubbleGameView gameView;
    private TextView info;
    private int score, shots;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.game);
        gameView = (BubbleGameView) findViewById(R.id.gameView);
        gameView.setListener(this);
        info = (TextView) findViewById(R.id.gameInfo);

        // The score store needs its preferences before onLost calls addScore.
        ScoreManager.getInstance().init(this);
        onRetry();
    }

    private String randomRow() {
        StringBuilder row = new StringBuilder();
        for (int c = 0; c < BubbleGameView.COLS; c++)
            row.append(random.nextInt(COLOURS));
        return row.toString();
    }

    private void newBoard() {
        String[] rows = new String[START_ROWS];
        for (int r = 0; r < START_ROWS; r++)
            rows[r] = randomRow();
        gameView.setBoard(rows);
    }

    @Override
    public void onShot(int popped, int fallen) {
        // Ten points per popped bubble and twenty per fallen one: popping three and dropping one
        // scores 50.
        score += 10 * popped + 20 * fallen;
        info.setText(getString(R.string.score, score));
        // A cleared board is replaced at once, and that shot does not count toward the next pushed
        // row.
        if (gameView.isCleared())
            newBoard();
        else if (++shots % SHOTS_PER_ROW == 0)
            gameView.pushRow(randomRow());
    }

    @Override
    public void onLost() {
        ScoreManager.getInstance().addScore(score);
        info.setText(getString(R.string.game_over, score));
    }

    @Override
    public void onRetry() {
        score = shots = 0;
        info.setText(getString(R.string.score, score));
        newBoard();
    }
}
