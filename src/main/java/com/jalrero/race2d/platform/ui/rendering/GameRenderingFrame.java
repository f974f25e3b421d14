/*
 * Hosts a running race. It reads game mode, level and vehicle from the launching intent, builds a
 * Game, shows a SceneViewer bound to it, and runs the Physics core at PHYSICAL_CORE_FPS with a
 * callback that requests a render on every step. When the game reports a finish, a background
 * thread stops physics, frees GPU buffers and opens GameFinishFrame for a result. OK restarts with
 * the same settings, sometimes after an interstitial ad; cancel closes the frame. Pause and resume
 * stop and restart the physics loop. The fields gameMode, levelFileName, brand and model persist
 * between restarts.
 */
package com.jalrero.race2d.platform.ui.rendering;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.core.control.Control;
import com.jalrero.race2d.core.game.Game;
import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.physics.Physics;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;
import com.jalrero.race2d.platform.billing.BillingManager;
import com.jalrero.race2d.platform.ui.components.RecordWrapper;
import com.jalrero.race2d.platform.ui.frames.GameFinishFrame;

public class GameRenderingFrame extends Activity {

    /* Physical engine core frequency */
    private static final int PHYSICAL_CORE_FPS = 125;


    /* OpenGL-ES compat objects*/
    private SceneViewer sceneViewer;

    /* Game state */
    private Game game;
    private GameMode gameMode;
    private String levelFileName;

    /* Player's vehicle brand and model */
    private Brand brand;
    private String model;

    /* Ad */
    private InterstitialAd mInterstitialAd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Prepare window */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game_rendering_frame);

        /* Init app */
        init();

        /* Load game session */
        loadGame(getIntent());

        /* Setup renderer */
        initRenderer();

        /* Launch the game */
        startGame();
    }

    /**
     * Frees the scene's GPU buffers and the game's controller when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        sceneViewer.releaseBufferObjects();
        game.cleanUpController();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Physics is stopped on pause and started again by onResume.
        game.setOnPause(true);
        Physics.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        game.setOnPause(false);
        // Restarts the physics loop that onPause stopped, with the same Physics instance.
        Physics.getInstance().iterate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code GAME_RESULT_FRAME is the one used when launching the finish screen from startGame.
        if(requestCode == MainFrame.GAME_RESULT_FRAME) {
            if(resultCode == RESULT_CANCELED) {
                finish();
            }
            else if(resultCode == RESULT_OK) {
                // If an ad is shown, the restart waits for onAdClosed. Otherwise the game is
                // rebuilt right away with the previous settings.
                if(!launchInterstitialAd()) {
                    loadGame(null);
                    initRenderer();
                    startGame();
                }
            }
        }
    }

    /**
     * Makes sure the ad counter key exists with value 0 before launchInterstitialAd reads it. The
     * ad is set up only when ad removal has not been bought, so mInterstitialAd stays null
     * otherwise.
     */
    private void init() {
        SharedPreferences sharedPreferences = getSharedPreferences("race_2d_main_settings", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if(!sharedPreferences.contains("race_2d_num_no_interstitial_ad_launches")) {
            editor.putInt("race_2d_num_no_interstitial_ad_launches", 0);
        }
        editor.apply();

        boolean isAdRemoved = BillingManager.isItemPurchased(BillingManager.FREE_UPGRADE_REMOVE_ADS);
        if(!isAdRemoved) {
            setupAd();
        }
    }

    /**
     * A null intent reuses the fields set by the previous call, so the first call must receive the
     * launching intent. A new Game is always created, so each restart starts fresh.
     */
    private void loadGame(Intent intent) {
        // Without an intent the previously loaded game settings are reused
        if(intent != null) {
            gameMode = GameMode.fromName(intent.getStringExtra(MainFrame.SET_VALUE_GAME_MODE));
            levelFileName = intent.getStringExtra(MainFrame.SET_VALUE_GAME_LEVEL);

            brand = Brand.fromName(intent.getStringExtra(MainFrame.SET_VALUE_VEHICLE_BRAND));
            model = intent.getStringExtra(MainFrame.SET_VALUE_VEHICLE_MODEL);
        }

        /* Create the game object */
        game = new Game(Player.instance(), Session.contentManager(), gameMode);

        /* Load level and vehicle */
        game.load(levelFileName, brand, model);

        /* Set the game to start with a 3 seconds holdup */
        game.setStartDelay(3);
    }

    private void initRenderer() {
        final LinearLayout mainLayout = findViewById(R.id.game_rendering_frame_container);
        // On a restart this drops the previous SceneViewer, which is bound to the old Game, before
        // a new one is added for the current game.
        mainLayout.removeAllViews();

        /* Create the OpenGL-ES view */
        sceneViewer = new SceneViewer(this, game);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.addView(sceneViewer, layoutParams);
    }

    /**
     * The order matters: controls are unfrozen and the engine started before physics is created,
     * and the finish callback is registered before iterate starts the loop. Physics.init wires
     * each physics step to a render request.
     */
    private void startGame() {
        /* Unfreeze the controls */
        Control.freeze(false);

        /* Start the player's vehicle engine */
        game.getPlayerVehicle().startEngine();

        /* Start the physical engine core */
        Physics.init(PHYSICAL_CORE_FPS, game, () -> sceneViewer.requestRender());

        // The finish callback does its work on a new thread, so the game's caller is not blocked
        // by the one-second pause before the results screen.
        game.start((current, best) -> new Thread(() -> {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                // An interrupted sleep is only logged, and cleanup continues.
                e.printStackTrace();
            }

            // Clean up all dynamic resources
            Physics.getInstance().stop();

            sceneViewer.releaseBufferObjects();
            game.cleanUpController();

            // Launch the game finish frame
            Intent intent = new Intent(GameRenderingFrame.this, GameFinishFrame.class);
            intent.putExtra(RecordWrapper.CURRENT_RESULT, new RecordWrapper(current));
            // The best record is absent when no earlier best exists, and then the BEST_RESULT
            // extra is left out.
            if(best != null) {
                intent.putExtra(RecordWrapper.BEST_RESULT, new RecordWrapper(best));
            }

            // The result comes back in onActivityResult under the same request code.
            startActivityForResult(intent, MainFrame.GAME_RESULT_FRAME);
        }).start());

        // Run the physical engine core
        Physics.getInstance().iterate();
    }

    /**
     * Initializes AdMob with the app id, creates the interstitial for the configured ad unit and
     * starts loading it, so one may be ready when the counter calls for it.
     */
    private void setupAd() {
        /* Here we integrate google AdMob */
        MobileAds.initialize(this, getResources().getString(R.string.race_2d_ad_app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.race_2d_ad_block_id_01));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the ad preloads the next one, then restarts the race exactly like the
                // no-ad path in onActivityResult.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                loadGame(null);
                initRenderer();
                startGame();
            }
        });

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns true only when an ad was actually shown. The counter counts restarts without an ad.
     * Starting from 0, restarts one to three raise it to 3 and return false, and the fourth tries
     * the ad. The counter resets to 0 whether or not the ad was loaded.
     */
    private boolean launchInterstitialAd() {
        if(!BillingManager.isItemPurchased(BillingManager.FREE_UPGRADE_REMOVE_ADS)) {
            SharedPreferences sharedPreferences = getSharedPreferences("race_2d_main_settings", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            int currentCounterValue = sharedPreferences.getInt("race_2d_num_no_interstitial_ad_launches", 0);
            if(currentCounterValue >= 3) {
                // The game restarts from onAdClosed only if the ad was really shown
                boolean adShown = false;
                if(mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    adShown = true;
                }
                editor.putInt("race_2d_num_no_interstitial_ad_launches", 0);
                editor.apply();
                return adShown;
            }
            else {
                editor.putInt("race_2d_num_no_interstitial_ad_launches", currentCounterValue + 1);
                editor.apply();
                return false;
            }
        }
        return false;
    }
}
