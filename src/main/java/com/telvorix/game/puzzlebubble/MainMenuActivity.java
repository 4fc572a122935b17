/*
 * Main menu screen that sends button clicks to the game, level-select and about screens, plays
 * intro music and runs several ad flows. On creation it raises the stored unlock level, sets up
 * the config and score singletons and the rank popup, starts the music player, shows a floating ad
 * and starts the cross-promotion interstitial. That flow loads a settings page off screen and
 * reads campaign fields packed into its title. It then either shows a promo page in a layout
 * WebView or falls back to an offer wall, a stickee listener and a banner flow. The interstitial
 * and banner flows share one WebViewClient and the fields pageFinished_cont, ad_unit,
 * webView_layout and webView_campaign, so whichever of cross4 or cross4_banner ran last decides
 * how the next page-finished callback is handled.
 */
package com.telvorix.game.puzzlebubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.telvorix.game.puzzlebubble.arcade.ScoreManager;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.OnReadyListener;
import com.mobvista.sdk.ad.AdView;
import com.mobvista.sdk.ad.FloatAdView;
import com.mobvista.sdk.ad.SDKManager;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ultimate.apps.bubble.R;

/**
 * The activity is the click listener for every menu button, so onClick picks its action by view
 * id.
 */
public class MainMenuActivity extends Activity implements View.OnClickListener {

    public boolean isDownloadZipFile = false;

    /**
     * Null after cleanUpModPlayer has run, and onResume builds a new player in that case.
     */
    private ModPlayer myModPlayer = null;

    private Boolean musicOn = true;

    private Button newButton;
    private Button selLevelButton;
    private Button resumeButton;
    private Button appPointButton;
    private Button moreAppButton;
    private Button helpButton;

    /**
     * Highest level reached, kept in preferences under "Unlock_level".
     */
    private int unLockLevel;
    private SharedPreferences sp;

    private RankPopupWindowManager popupManager;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);



        // MobileCore is initialised before any offer wall or stickee call later in this class.
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.ALL_UNITS);


        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ///////// keep screen on
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /////////

        ///////// full screen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /////////

        setContentView(R.layout.splash);

        // Each id must exist in the splash layout, since findViewById would return null and the
        // listener call would throw.
        resumeButton = (Button)findViewById(R.id.resumeGameButton);
        resumeButton.setOnClickListener(this);

        newButton = (Button)findViewById(R.id.newGameButton);
        newButton.setOnClickListener(this);

        selLevelButton = (Button)findViewById(R.id.selectLevelButton);
        selLevelButton.setOnClickListener(this);

        moreAppButton = (Button)findViewById(R.id.moreAppButton);
        moreAppButton.setOnClickListener(this);

        helpButton = (Button)findViewById(R.id.helpButton);
        helpButton.setOnClickListener(this);

        appPointButton = (Button)findViewById(R.id.appPointButton);
        appPointButton.setOnClickListener(this);
        appPointButton.setVisibility("CN".equals(Locale.getDefault().getCountry()) ? View.VISIBLE : View.GONE);
        appPointButton.setVisibility(View.GONE);


        // Arcade mode
        findViewById(R.id.btnArcade).setOnClickListener(this);
        // The leaderboard view is an ImageView whose background animation is started in
        // onWindowFocusChanged.
        findViewById(R.id.btnLeaderboard).setOnClickListener(this);
        findViewById(R.id.btnAbout).setOnClickListener(this);

        // Private preferences file that holds the progress keys "level" and "Unlock_level".
        sp = getSharedPreferences("puzzle_bubble",Context.MODE_PRIVATE);

        unLockLevel = sp.getInt("Unlock_level", 0);

        // Lifts the unlock mark to the saved current level so it never lags behind. For example,
        // level 7 with Unlock_level 5 stores 7, while level 3 leaves 5 as it is. commit writes the
        // value synchronously.
        int current_level = sp.getInt("level", 0);
        if (current_level > unLockLevel){
            unLockLevel = current_level;
            sp.edit().putInt("Unlock_level", unLockLevel).commit();
        }

        // Both singletons are set up before isMusicOn is read below and before any game screen can
        // start.
        GameConfig.getInstance().init(this);
        ScoreManager.getInstance().init(this);

        popupManager = new RankPopupWindowManager(this);
        popupManager.setupPopup(getApplicationContext());

        musicOn = GameConfig.getInstance().isMusicOn();
        // Passes the stored music setting so the intro track respects it.
        myModPlayer = new ModPlayer(this, R.raw.introzik, musicOn, false);
        showFloatAd(true);

        // Starts the interstitial cross-promotion, which may in turn start the offer wall and the
        // banner flow.
        cross4("http://crosspromo.example/cross4/studio/interstitial_bubblebug.html");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The analytics session is opened and closed in matching onStart and onStop calls.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause view:
        if (floatAdView != null)
            floatAdView.onPause();
        // The player is null after a game button released it, so it is checked before pausing.
        if (myModPlayer != null)
            myModPlayer.pausePlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume view:
        if (floatAdView != null)
            floatAdView.onResume();
        // A null player means a game was launched from here, so a new one is built. Otherwise the
        // player is only unpaused while music is still enabled.
        if (myModPlayer == null) {
            musicOn = GameConfig.getInstance().isMusicOn();
            myModPlayer = new ModPlayer(this, R.raw.introzik, musicOn, false);

        } else {
            musicOn = GameConfig.getInstance().isMusicOn();
            if (musicOn)
                myModPlayer.unPausePlay();
        }
    }

    /**
     * Destroys the player and nulls the field, so pause, resume and destroy skip it and onResume
     * builds a fresh one.
     */
    private void cleanUpModPlayer() {
        if (myModPlayer != null) {
            myModPlayer.destroyMusicPlayer();
            myModPlayer = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Started here rather than in onCreate because an AnimationDrawable needs its view
        // attached to a window. This runs on every focus change, including loss of focus.
        ImageView btnLeaderboard = (ImageView) findViewById(R.id.btnLeaderboard);
        AnimationDrawable leaderBoardAnim = (AnimationDrawable) btnLeaderboard.getBackground();
        leaderBoardAnim.start();
    }

    @Override
    public void onClick(View v) {
        // Stays null for the ad and popup branches, so no activity is started for them.
        Intent i = null;

        switch (v.getId()){
            case R.id.resumeGameButton:
                    // Music is released before any game screen opens.
                    cleanUpModPlayer();
                    i = new Intent(this,PuzzleBubbleSingleGameActivity.class);
                break;

            case R.id.newGameButton:
                    cleanUpModPlayer();
                    i = new Intent(this,PuzzleBubbleSingleGameActivity.class);
                    // A new game resets "level" to 0 but leaves "Unlock_level" as it is.
                    sp.edit().putInt("level", 0).commit();
                break;

            case R.id.selectLevelButton:
                    cleanUpModPlayer();
                    i = new Intent(this,LevelSelectorActivity.class);
                break;

            case R.id.btnArcade:
                    cleanUpModPlayer();
                    i = new Intent(this,PuzzleBubbleArcadeGameActivity.class);
                break;
            case R.id.moreAppButton:
                // Shows a full-screen ad in place of starting an activity.
                SDKManager sdkManager = new SDKManager(this);
                sdkManager.showFullScreenAd();
                break;
            case R.id.btnLeaderboard:
                // Any exception from the popup is swallowed so the menu stays usable.
                try {
                    popupManager.showPopup(v);
                } catch (Exception e) {
                }
                break;
            case R.id.btnAbout:
                // About does not release the music; onPause pauses it instead.
                i = new Intent(this, AboutActivity.class);
                break;
        }
        if (i != null) {
            startActivity(i);
        }
    }


    @Override
    public void finish() {
        super.finish();

    }



    @Override
    protected void onDestroy(){
        super.onDestroy();
        cleanUpModPlayer();
        if (floatAdView != null)
            floatAdView.onDestory();
    }

    /**
     * Back is consumed here and opens the exit offer wall, whose confirmation ends the whole
     * process with System.exit.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInterstitial(true);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * The floating ad is hidden first. On the non-exit path it is brought back when the offer wall
     * confirms, and on the exit path the process ends instead.
     */
    public void showInterstitial(boolean onExit) {
        showFloatAd(false);
        if (!onExit) {
            MobileCore.showOfferWall(this, new CallbackResponse() {
                @Override
                public void onConfirmation(TYPE type) {
                    showFloatAd(true);
                }
            });
        }else{
            MobileCore.showOfferWall(this, new CallbackResponse() {
                @Override
                public void onConfirmation(TYPE type) {
                    System.exit(0);
                }
            });
        }
    }

    /**
     * Only registers a listener; the stickee is shown later, when the STICKEEZ unit reports ready,
     * and other units are ignored.
     */
    public void showMoreGames() {
        MobileCore.setStickeezReadyListener(new OnReadyListener() {
            @Override
            public void onReady(MobileCore.AD_UNITS unit) {
                if (unit.equals(MobileCore.AD_UNITS.STICKEEZ)) {
                    MobileCore.showStickee(MainMenuActivity.this);
                }
            }
        });
    }

//////////////////////////// MOBVISTA //////////////////////////////////

    FloatAdView floatAdView;

    /**
     * Creates the floating ad at most once and destroys and nulls it when hiding, which is why the
     * lifecycle methods check it for null.
     */
    public void showFloatAd(boolean pVisible){
        if (pVisible) {
            if (floatAdView == null)
                floatAdView = new FloatAdView(this, R.drawable.mario64, null);
        } else{
            if (floatAdView != null) {
                floatAdView.onDestory();
                floatAdView = null;
            }
        }
    }


//////////////////////////// CROSS4 FULL SCREEN///////////////////////////
//defining all variables related to CROSS4 display
    WebViewClient wclient;
    /**
     * Overlay container for the interstitial, kept hidden until the promo page has finished
     * loading.
     */
    RelativeLayout rl_cross4;
    /**
     * webView_campaign loads the settings page off screen, and webView_layout shows the ad;
     * cross4_banner later points webView_layout at the banner view.
     */
    WebView webView_campaign, webView_layout;
    /**
     * pageFinished_cont is 0 while the settings page is awaited and 1 once a display page has been
     * loaded. num_country is the index into the per-country lists.
     */
    int pageFinished_cont, num_country;
    /**
     * Kept as a field because the touch listeners read the link after the callback has returned.
     */
    String[] LINKS_params = null;
    boolean ad_showed;
    /**
     * touched and touched_banner are one-shot guards, so each ad opens its link at most once.
     */
    boolean touched = false, ad_displayed = false;
    /**
     * Chooses which branch the shared page-finished callback takes.
     */
    String ad_unit = "";

    public void cross4(String url) {

        ad_showed = false;
        ad_unit = "interstitial";

        //getting the RelativeLayout and ImageView (close button) from the main layout. and making the RelativeLayout gone
        rl_cross4 = (RelativeLayout)findViewById(R.id.rl_cross3);
        webView_layout = (WebView)findViewById(R.id.webView1);
        ImageView closeButton = (ImageView)findViewById(R.id.cross3_close);
        // Hidden until the display page has finished loading.
        rl_cross4.setVisibility(View.GONE);
        pageFinished_cont = 0;

        // loading the campaign page off screen
        webView_campaign = new WebView(this);
        webView_campaign.clearCache(true);
        webView_campaign.clearCache(true);
        webView_campaign.loadUrl(url);

        webView_layout.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
        //this will pull the info once the page is loaded
        webView_campaign.setWebViewClient(wclient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Always reads the settings view's title, whichever view fired the callback.
                String name = webView_campaign.getTitle();


                String MODE = "";
                String[] COUNTRIES_params = null;

                String[] PERCENT_params = null;

                String[] CONNECTION_params = null;

                String[] OPERATORS_params = null;

                String[] WEBVIEWS_params = null;

                //first time calling this function then showing ad
                if(pageFinished_cont == 0){

                    if (name != null) {
                        // the page title carries the campaign settings
                        String[] name_params = name.split("<,,,>");

                        // Any other field count leaves every list null and MODE empty.
                        if (name_params != null && name_params.length == 7) {
                            MODE = name_params[0];
                            String COUNTRIES = name_params[1];
                            String LINKS = name_params[2];
                            String PERCENT = name_params[3];
                            String CONNECTION = name_params[4];
                            String OPERATORS = name_params[5];
                            String WEBVIEWS = name_params[6];

                            COUNTRIES_params = COUNTRIES.split(",,");
                            LINKS_params = LINKS.split(",,");
                            PERCENT_params = PERCENT.split(",,");
                            CONNECTION_params = CONNECTION.split(",,");
                            OPERATORS_params = OPERATORS.split(",,");
                            WEBVIEWS_params = WEBVIEWS.split(",,");

                        }

                        // Returns -1 when the lists are null or nothing matches, and the && chain
                        // then stops before any list is indexed.
                        num_country = isCountryPassed(COUNTRIES_params);
                        // All checks use the same country index; a MODE of "NULL" turns the ad
                        // off.
                        if(num_country != -1 && isPercentPassed(Integer.valueOf(PERCENT_params[num_country])) && isConnectionPassed(CONNECTION_params[num_country]) && !MODE.equalsIgnoreCase("NULL") && isOperatorPassed(OPERATORS_params[num_country])
                                && isLinkPassed(LINKS_params[num_country]) && isLinkPassed(WEBVIEWS_params[num_country])){
                            boolean app_installed = false;
                            // In PROMO mode with a market link, the ad is skipped if that package
                            // is already installed.
                            if (MODE.equalsIgnoreCase("PROMO"))
                                if (LINKS_params[num_country].toLowerCase().contains("market://details?id=")) {
                                    String promoApp_package = LINKS_params[num_country].replace("market://details?id=", "").trim();
                                    PackageManager pm = getPackageManager();
                                    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                                    for (ApplicationInfo packageInfo : packages) {

                                        if (packageInfo.packageName.equalsIgnoreCase(promoApp_package)) {
                                            app_installed = true;
                                            break;
                                        }
                                    }
                                }

                            // The display page is loaded only if the banner was never tapped.
                            // Raising the counter and setting the shared client sends that page's
                            // finish event to the else branch.
                            if(touched_banner == false && !app_installed){
                                ad_showed = true;
                                webView_layout.loadUrl(WEBVIEWS_params[num_country]);
                                pageFinished_cont++;
                                webView_layout.setWebViewClient(wclient);
                            }
                        }

                        // The fallback when nothing was shown. cross4_banner switches ad_unit to
                        // "banner", so later callbacks take the banner route.
                        if(ad_showed == false && ad_unit.equals("interstitial")){

                            //invoking the interstitial ad
                            showInterstitial(false);

                            showMoreGames();

                            cross4_banner("http://crosspromo.example/cross4/studio/banner_bubblebug.html");
                        }
                    }

                }
                else{

                    if(ad_unit.equals("banner")){
                        // The own banner replaces the Mobvista banner only when the loaded page is
                        // titled "PROMOTION".
                        if(webView_layout.getTitle().equalsIgnoreCase("PROMOTION")){
                            final AdView adView_mobvista = (AdView) findViewById(R.id.mobvista_banner);
                            adView_mobvista.setVisibility(View.GONE);
                            webView_layout.setVisibility(View.VISIBLE);
                            webView_layout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Once set, this also blocks the display page at the check in
                                    // the first-callback branch.
                                    if(touched_banner == false){
                                        touched_banner = true;

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(LINKS_params[num_country]));
                                        startActivity(intent);

                                        FlurryAgent.logEvent("cross3_bannerclick");
                                        webView_layout.setVisibility(View.GONE);
                                        // clearView is used below API 18 and a blank page from API
                                        // 18 on.
                                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                                            webView_layout.clearView();
                                        }else{
                                            webView_layout.loadUrl("about:blank");
                                        }
                                        adView_mobvista.setVisibility(View.VISIBLE);
                                    }
                                    // Returning false lets the WebView go on handling the touch.
                                    return false;
                                }
                            });
                        }

                    }
                    else if(ad_unit.equals("interstitial")){

                        // The floating ad is hidden while the full-screen overlay is visible.
                        showFloatAd(false);
                        rl_cross4.setVisibility(View.VISIBLE);
                        ad_displayed = true;
                        webView_layout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                Log.d("CROSS", "interstitial");
                                if(touched == false){
                                    touched = true;

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(LINKS_params[num_country]));
                                    startActivity(intent);

                                    FlurryAgent.logEvent("cross3_click");
                                    rl_cross4.setVisibility(View.GONE);
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                                        // Blanks the off-screen settings view and hides the
                                        // overlay, then moves on to the stickee and banner flows.
                                        webView_campaign.clearView();
                                    }else{
                                        webView_campaign.loadUrl("about:blank");
                                    }
                                    ad_displayed = false;

                                    showMoreGames();

                                    showFloatAd(true);
                                    cross4_banner("http://crosspromo.example/cross4/studio/banner_bubblebug.html");
                                }
                                return false;
                            }
                        });
                    }




                }
            }
        });

        // Closing sets touched so a later tap cannot open the link. It tears down the same way as
        // a click but opens nothing and logs no event.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                touched = true;
                rl_cross4.setVisibility(View.GONE);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                    webView_campaign.clearView();
                }else{
                    webView_campaign.loadUrl("about:blank");
                }
                ad_displayed = false;

                showMoreGames();

                showFloatAd(true);
                cross4_banner("http://crosspromo.example/cross4/studio/banner_bubblebug.html");

            }
        });
    }

    /**
     * Read both by the interstitial callback and by the banner touch listener.
     */
    boolean touched_banner = false;
    //////////////////////////// CROSS4 BANNER ///////////////////////////
    public void cross4_banner(String url) {

        // Relies on cross4 having already created wclient, whose banner branch is chosen by this
        // value.
        ad_unit = "banner";
        ad_showed = false;

        webView_layout = (WebView)findViewById(R.id.webView_banner);
        // The reset makes the banner settings page parse as a first callback.
        pageFinished_cont = 0;

        // loading the campaign page off screen
        webView_campaign = new WebView(this);
        webView_layout.clearCache(true);
        webView_campaign.clearCache(true);
        webView_campaign.loadUrl(url);

        webView_layout.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
        //this will pull the info once the page is loaded
        webView_campaign.setWebViewClient(wclient);
    }

    public boolean isLinkPassed(String pLink){
        return pLink.matches("(?i)(https?|market)://.*");
    }

    public boolean isOperatorPassed(String pPromoOperator){
        boolean passed = false;
        // "ALL" always passes. Otherwise it passes when the upper-cased carrier name contains the
        // setting, so an empty setting also passes.
        if(pPromoOperator.toUpperCase().equalsIgnoreCase("ALL")){
            passed = true;
        }else{
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = tm.getNetworkOperatorName().toUpperCase();
            passed = carrierName.contains(pPromoOperator.toUpperCase());
        }

        return passed;
    }

    public boolean isConnectionPassed(String pPromoConnection){
        boolean passed = false;
        if(pPromoConnection.toUpperCase().equalsIgnoreCase("ALL")){
            passed = true;
        }else{
            //checking Device mobile and wifi connection
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            String connection_mode = "";
            // Mobile wins over wifi, and wifi only needs to be available rather than connected.
            // With neither, the mode stays empty and only "ALL" passes.
            if (mMobile!= null && mMobile.isAvailable() && mMobile.isConnectedOrConnecting()){

                connection_mode = "MOBILE";
            }
            else if (mWifi!=null && mWifi.isAvailable()){
                connection_mode = "WIFI";
            }

            //if connection is the same as promoConnection then it passes
            passed = pPromoConnection.equalsIgnoreCase(connection_mode);
        }

        return passed;
    }

    public boolean isPercentPassed(int pPromoPercent){
        boolean passed = true;
        if (pPromoPercent < 100){
            // The draw is 0 to 99 and passes when it is no more than the percent. A setting of 50
            // passes 51 of 100 draws, 0 passes 1, 100 or more always passes, and a negative value
            // never passes.
            int number = (int)(Math.random()*100);
            //if number is not greater than promoPercent it passes
            if (number <=pPromoPercent){
                passed = true;
            }else{
                passed = false;
            }
        }

        return passed;
    }

    public int isCountryPassed(String[] pPromoCountries){
        if(pPromoCountries == null){
            return -1;
        } else {
            String locale = getResources().getConfiguration().locale.getCountry();
            // The first entry in list order wins, so an "ALL" placed before a specific country
            // hides it. Each entry is checked against both the locale country and the SIM or
            // network country.
            for (int i = 0; i < pPromoCountries.length; i++) {

                if (pPromoCountries[i].equalsIgnoreCase("ALL")) {
                    return i;
                } else if (locale.toUpperCase().equalsIgnoreCase(pPromoCountries[i]) || getUserCountry(this).toUpperCase().equalsIgnoreCase(pPromoCountries[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns a lower-case two-letter code, preferring the SIM. The network country is used only
     * on non-CDMA phones, and any exception or missing code gives an empty string.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return "";
    }

    /**
     * Recursively deletes entries whose lastModified is older than numDays days and returns how
     * many deletions succeeded. Subfolders are emptied first so the folder itself can then be
     * deleted. DAY_IN_MILLIS is a long, so numDays times it cannot overflow an int; with 7 the
     * cut-off is 604800000 ms before now.
     */
    static int clearCacheFolder(final File dir, final int numDays) {

        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    // first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    // then delete the files and subdirectories in this dir
                    // only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }
            catch(Exception e) {
                // A null listing or any other exception is logged, and the count so far is still
                // returned.
                Log.e("CACHE-CLEAN", String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }

}
