/*
 * Robolectric tests that drive the menu, both game modes, the level selector and the leaderboard
 * end to end, by clicking real views and checking the texts, preferences, logs and started intents
 * that result. Board tests skip touches: shoot loads a board and steps the flight synchronously,
 * while touch lets the main looper run the posted flight. Menu tests fake web page loads through
 * the WebView shadow and watch log tags for the ad and analytics calls.
 */
package com.telvorix.game.puzzlebubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvorix.game.puzzlebubble.arcade.ScoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import ultimate.apps.bubble.R;

@RunWith(RobolectricTestRunner.class)
public class PuzzleBubbleTest {
    static final String LINK = "market://details?id=com.example.promo";
    /**
     * Fields are joined by "<,,,>", with pairs inside a field split by ",,"; showCampaign expects
     * the second address of the last field to load.
     */
    static final String CAMPAIGN = String.join("<,,,>", "PROMO", "XX,,ALL", "x,," + LINK, "100,,100",
            "NONE,,ALL", "ALL,,ALL", "http://promo.example/xx,,http://promo.example/all");
    /**
     * Twelve rows of colour 1 fill rows 0–11, so any shot's nearest free cell lies in the lose
     * row.
     */
    private final String[] full = Collections.nCopies(BubbleGameView.LOSE_ROW, "11111111").toArray(new String[0]);
    /**
     * The same preferences file the game activities read and write.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("puzzle_bubble", 0);
    private Activity game;
    private BubbleGameView view;
    private String[][] levels;

    private MainMenuActivity menu() {
        // setup runs the activity through creation, start, resume and visible.
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    // the activity that from started, started as Android would
    private <T extends Activity> T opened(Activity from, Class<T> expected) {
        // getNextStartedActivity removes and returns the intent recorded by startActivity; null
        // would fail on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean logged(String tag, String message) {
        // Matches by prefix on messages logged under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(message));
    }

    private void loadPage(WebView page, String title) {
        // Records the title in the page's history, then reports the load finished with the title
        // in the URL position.
        shadowOf(page).pushEntryToHistory(title);
        shadowOf(page).getWebViewClient().onPageFinished(page, title);
    }

    // a campaign shown everywhere but in XX, on any connection and operator
    private WebView showCampaign(MainMenuActivity menu) {
        loadPage(menu.webView_campaign, CAMPAIGN);
        WebView page = (WebView) menu.findViewById(R.id.webView1);
        assertEquals("http://promo.example/all", shadowOf(page).getLastLoadedUrl());
        loadPage(page, "promotion");
        return page;
    }

    private boolean bannerAsked(MainMenuActivity menu) {
        return shadowOf(menu.webView_campaign).getLastLoadedUrl().endsWith("banner_bubblebug.html");
    }

    private void play(Activity activity) {
        game = activity;
        view = (BubbleGameView) game.findViewById(R.id.gameView);
        // Levels are reread so assertions can compare rows with the resource.
        levels = PuzzleBubbleSingleGameActivity.readLevels(game);
    }

    private void playSingle() {
        play(Robolectric.buildActivity(PuzzleBubbleSingleGameActivity.class).setup().get());
    }

    // puts rows on the board, loads colour, fires at cell c of the top row and lets the bubble fly until it sticks
    private void shoot(int colour, int c, String... rows) {
        view.setBoard(rows);
        view.cur = colour;
        // Aims at the centre of top-row cell c (x = c + 0.5, y = 0.5); the loop steps
        // synchronously, and the flight runnable fire posts then stops at once because flying is
        // already false.
        view.fire(c + 0.5f, 0.5f);
        while (view.step()) ;
    }

    private String row(int r) {
        StringBuilder row = new StringBuilder();
        for (int v : view.grid[r])
            row.append(v < 0 ? "-" : String.valueOf(v));
        return row.toString();
    }

    private void touch() {
        // A press at the top centre fires straight up from the launcher; idling three seconds lets
        // the 16 ms flight finish long before then.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private String leaderboard() {
        menu().findViewById(R.id.btnLeaderboard).performClick();
        // The popup's content view is the leaderboard's text view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView()).getText().toString();
    }

    @Test
    public void menuStartsWithMusicAdsAndAnimation() throws Exception {
        // Registers the intro music with a 250 ms duration and no preparation delay, so the shadow
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ultimate.apps.bubble/" + R.raw.introzik),
                new ShadowMediaPlayer.MediaInfo(250, 0));
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        assertTrue(menu.findViewById(R.id.newGameButton).isShown());
        assertNotNull(menu.floatAdView);
        assertTrue(shadowOf(menu.webView_campaign).getLastLoadedUrl().endsWith("interstitial_bubblebug.html"));
        // The player field is private, so reflection reads it.
        Field field = MainMenuActivity.class.getDeclaredField("myModPlayer");
        field.setAccessible(true);
        MediaPlayer music = ((ModPlayer) field.get(menu)).player;
        assertTrue(music.isPlaying());
        controller.pause();
        assertFalse(music.isPlaying());
        // Music must resume once the activity resumes and regains window focus.
        controller.resume().windowFocusChanged(true);
        assertTrue(music.isPlaying());
        assertTrue(((AnimationDrawable) menu.findViewById(R.id.btnLeaderboard).getBackground()).isRunning());
    }

    @Test
    public void resumeOpensSavedLevel() {
        // Index 2 is shown as "Level 3".
        prefs.edit().putInt("level", 2).commit();
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.resumeGameButton).performClick();
        assertEquals("Level 3", text(opened(menu, PuzzleBubbleSingleGameActivity.class), R.id.gameInfo));
    }

    @Test
    public void aboutShowsTheGamesName() {
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.btnAbout).performClick();
        AboutActivity about = opened(menu, AboutActivity.class);
        ArrayList<View> shown = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(shown, about.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void moreAppsAsksForFullScreenAd() {
        menu().findViewById(R.id.moreAppButton).performClick();
        assertTrue(logged("SDKManager", "showFullScreenAd"));
    }

    @Test
    public void backShowsOfferWallThenExits() {
        MainMenuActivity menu = menu();
        // Turns System.exit into a SecurityException carrying the status; checkPermission allows
        // everything else, including restoring the previous manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(logged("MobileCore", "showOfferWall"));
    }

    @Test
    public void campaignShowsInterstitialUntilClosed() {
        MainMenuActivity menu = menu();
        showCampaign(menu);
        // The promotion layer must show until its close button hides it; only then is the banner
        // requested, and the offer wall is never shown.
        View layer = menu.findViewById(R.id.rl_cross3);
        assertEquals(View.VISIBLE, layer.getVisibility());
        menu.findViewById(R.id.cross3_close).performClick();
        assertEquals(View.GONE, layer.getVisibility());
        assertTrue(bannerAsked(menu));
        assertFalse(logged("MobileCore", "showOfferWall"));
    }

    @Test
    public void noCampaignRunsOfferWallAndBanner() {
        // no campaign, and a campaign page in a file
        for (String title : new String[]{"Welcome", CAMPAIGN.replace("http:", "file:")}) {
            ShadowLog.clear();
            MainMenuActivity menu = menu();
            loadPage(menu.webView_campaign, title);
            assertEquals(View.GONE, menu.findViewById(R.id.rl_cross3).getVisibility());
            assertTrue(logged("MobileCore", "showOfferWall"));
            assertTrue(bannerAsked(menu));
        }
    }

    @Test
    public void analyticsSessionAndPromotionTap() {
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        assertTrue(logged("FlurryAgent", "onStartSession"));
        // Tapping the promotion page opens LINK and logs the click event.
        showCampaign(menu).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(LINK, shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(logged("FlurryAgent", "logEvent cross3_click"));
        controller.pause().stop();
        assertTrue(logged("FlurryAgent", "onEndSession"));
    }

    @Test
    public void newGameOpensLevelOneWhereTouchFires() {
        prefs.edit().putInt("level", 3).commit();
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.newGameButton).performClick();
        // New game resets the saved level to 0, even though 3 was stored.
        assertEquals(0, prefs.getInt("level", -1));
        play(opened(menu, PuzzleBubbleSingleGameActivity.class));
        assertEquals("Level 1", text(game, R.id.gameInfo));
        assertEquals(levels[0][1], row(1));
        String before = Arrays.deepToString(view.grid);
        touch();
        assertFalse(view.flying);
        // The grid changes once the fired bubble has stuck.
        assertNotEquals(before, Arrays.deepToString(view.grid));
    }

    @Test
    public void pairsStayTriplesPopAndLooseBubblesFall() {
        playSingle();
        // The single 0 plus the shot make only a pair, so both stay; next is 0 because 0 is the
        // only colour left.
        shoot(0, 3, "--0-----");
        assertEquals("--00----", row(0));
        assertEquals(0, view.next);
        // Three zeros pop; the 1 in row 1, column 0 hangs only from cells (0,0) and (0,1), now
        // both empty, so it falls, while the 5 in the top row stays.
        shoot(0, 3, "-00----5", "1-------");
        assertEquals("-------5", row(0));
        assertEquals("--------", row(1));
    }

    @Test
    public void bubbleBouncesOffTheSideWall() {
        playSingle();
        view.setBoard(new String[0]);
        // dx = -4.25, dy = -4 sends the bubble up and left into the wall; after it bounces, vx
        // turns positive.
        view.fire(0, BubbleGameView.LAUNCH_Y - 4);
        boolean bounced = false;
        while (view.step()) {
            assertTrue(view.sx >= 0.5f && view.sx <= BubbleGameView.WIDTH - 0.5f);
            bounced |= view.vx > 0;
        }
        assertTrue(bounced);
    }

    @Test
    public void clearedBoardGoesOnToNextLevel() {
        playSingle();
        // Popping the only three bubbles clears level 1, so both level and unlock move to index 1.
        shoot(0, 3, "-00-----");
        assertEquals(1, prefs.getInt("level", -1));
        assertEquals(1, prefs.getInt("Unlock_level", -1));
        assertEquals("Level 2", text(game, R.id.gameInfo));
        assertEquals(levels[1][0], row(0));
    }

    @Test
    public void bubbleBelowBottomLineLosesAndTouchRetries() {
        playSingle();
        // The shot sticks in the lose row, so the level is lost; a touch then restarts the same
        // level.
        shoot(0, 4, full);
        assertEquals("Level 1 lost: touch to retry", text(game, R.id.gameInfo));
        touch();
        assertEquals("Level 1", text(game, R.id.gameInfo));
        assertEquals(levels[0][0], row(0));
    }

    @Test
    public void selectLevelOpensChosenUnlockedLevel() {
        // With unlock 1, only the first two buttons are enabled and the third is disabled.
        prefs.edit().putInt("Unlock_level", 1).commit();
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.selectLevelButton).performClick();
        LevelSelectorActivity selector = opened(menu, LevelSelectorActivity.class);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(PuzzleBubbleSingleGameActivity.readLevels(selector).length, buttons.getChildCount());
        assertFalse(buttons.getChildAt(2).isEnabled());
        buttons.getChildAt(1).performClick();
        assertEquals(1, prefs.getInt("level", -1));
        assertTrue(selector.isFinishing());
        assertEquals("Level 2", text(opened(selector, PuzzleBubbleSingleGameActivity.class), R.id.gameInfo));
    }

    @Test
    public void arcadeRoundScoresAndLeaderboardListsIt() {
        ScoreManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Existing scores surround the 50 this round will score, so the order is checked.
        ScoreManager.getInstance().addScore(40);
        ScoreManager.getInstance().addScore(1000);
        MainMenuActivity menu = menu();
        menu.findViewById(R.id.btnArcade).performClick();
        play(opened(menu, PuzzleBubbleArcadeGameActivity.class));
        // Three popped and one fallen give 10×3 + 20×1 = 50; the 1 in row 1 was not reached, so
        // the board is not cleared.
        shoot(0, 3, "-00-----", "1-------");
        assertEquals("Score 50", text(game, R.id.gameInfo));
        assertFalse(view.isCleared());
        // A loss adds no points, so 50 is what gets stored.
        shoot(0, 4, full);
        assertEquals("Game over, score 50: touch to play again", text(game, R.id.gameInfo));
        assertEquals("1. 1000\n2. 50\n3. 40", leaderboard());
    }

    @Test
    public void leaderboardWithoutScoresSaysSo() {
        assertEquals("No arcade scores yet", leaderboard());
    }

    @Test
    public void everyFifthArcadeShotPushesRowKeepingOffsets() {
        PuzzleBubbleArcadeGameActivity arcade = Robolectric.buildActivity(PuzzleBubbleArcadeGameActivity.class).setup().get();
        play(arcade);
        view.setBoard(new String[]{"01234567", "1234567-"});
        // Records the x positions of rows 0 and 1 before the push.
        float x0 = view.cx(0, 0), x1 = view.cx(1, 0);
        // Four counted shots push nothing; the board is never clear here, so every call counts.
        for (int shot = 1; shot < PuzzleBubbleArcadeGameActivity.SHOTS_PER_ROW; shot++)
            arcade.onShot(0, 0);
        assertEquals("01234567", row(0));
        arcade.onShot(0, 0);
        assertEquals("01234567", row(1));
        assertEquals("1234567-", row(2));
        // After the push, each moved row keeps its x position because offset has toggled.
        assertEquals(x0, view.cx(1, 0), 1e-6);
        assertEquals(x1, view.cx(2, 0), 1e-6);
    }
}
