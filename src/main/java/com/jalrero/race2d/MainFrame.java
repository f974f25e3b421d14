/*
 * Main menu screen of the game. On creation it sets a background that depends on orientation and
 * routes the seven menu buttons through onClick to other screens. It also hands the Session its
 * loaders, recorder and string encoder, restores saved credentials and camera mode from
 * SharedPreferences, and keeps a launch counter and a next-feedback time. Two static flags live as
 * long as the process and are shared by every instance: isApplicationStarting limits credential
 * loading to the first creation, and isApplicationRestarting decides whether the next creation
 * counts as a launch. On a finishing destroy it saves the camera mode and may check reachability
 * in the background before opening the feedback screen.
 */
package com.jalrero.race2d;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrero.race2d.core.game.loader.Loader;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.platform.billing.BillingManager;
import com.jalrero.race2d.platform.config.ConfigParam;
import com.jalrero.race2d.platform.config.GameConfig;
import com.jalrero.race2d.platform.loader.AndroidContentLoader;
import com.jalrero.race2d.platform.loader.AndroidFontLoader;
import com.jalrero.race2d.platform.loader.AndroidLevelLoader;
import com.jalrero.race2d.platform.loader.AndroidModelLoader;
import com.jalrero.race2d.platform.loader.AndroidTextureLoader;
import com.jalrero.race2d.platform.recorder.AndroidRecorder;
import com.jalrero.race2d.platform.ui.frames.FeedbackFrame;
import com.jalrero.race2d.platform.ui.frames.GameUpgradeFrame;
import com.jalrero.race2d.platform.ui.frames.HowToFrame;
import com.jalrero.race2d.platform.ui.frames.ModeSelectFrame;
import com.jalrero.race2d.platform.ui.frames.PlayerAccountFrame;
import com.jalrero.race2d.platform.ui.frames.RecordFrame;
import com.jalrero.race2d.platform.ui.frames.SettingsFrame;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Основной фрейм игры для платформы Android.
 * Отображает основное меню - стартовую страницу.
 */
public class MainFrame extends AppCompatActivity implements View.OnClickListener {

    /**
     * True until the first onCreate of the process completes. Being static, it survives activity
     * recreation, and only a new process brings it back to true.
     */
    private static boolean isApplicationStarting = true;
    /**
     * Starts true so the first creation in a process counts as a launch. onDestroy overwrites it
     * with isFinishing(), so a recreation after rotation (not finishing) leaves it false and the
     * launch counter is not bumped.
     */
    private static boolean isApplicationRestarting = true;

    /**
     * Name of the private preferences file holding account data; the four keys below live in it.
     */
    public static final String RACE_2D_NETWORK_SETTINGS = "race_2d_network_settings";
    public static final String RACE_2D_NETWORK_IS_AUTHORIZED = "race_2d_network_is_authorized";
    public static final String RACE_2D_NETWORK_LOGIN = "race_2d_network_login";
    public static final String RACE_2D_NETWORK_PASSWORD = "race_2d_network_password";
    public static final String RACE_2D_NETWORK_ACCOUNT_CITY = "race_2d_network_account_city";

    /**
     * Name of the private preferences file holding camera mode and feedback scheduling; the keys
     * below are stored in it.
     */
    public static final String RACE_2D_MAIN_SETTINGS = "race_2d_main_settings";

    public static final String RACE_2D_CAMERA_MODE = "race_2d_camera_mode";

    public static final String RACE_2D_NUM_LAUNCHES_LAST = "race_2d_num_launches_last";
    public static final String RACE_2D_NEXT_FEEDBACK_LAUNCH_TIME = "race_2d_next_feedback_launch_time";
    public static final String RACE_2D_NUM_LAUNCHES_REQUIRED = "race_2d_num_launches_required";
    public static final String RACE_2D_NUM_NO_INTERSTITIAL_AD_LAUNCHES = "race_2d_num_no_interstitial_ad_launches";

    public static final String SET_VALUE_VEHICLE_BRAND = "set_value_vehicle_brand";
    public static final String SET_VALUE_VEHICLE_MODEL = "set_value_vehicle_model";
    public static final String SET_VALUE_GAME_LEVEL = "set_value_game_level";
    public static final String SET_VALUE_GAME_MODE = "set_value_game_mode";

    public static final int LEVEL_SELECT_FRAME = 2;
    public static final int VEHICLE_SELECT_FRAME = 3;
    public static final int GAME_RESULT_FRAME = 4;
    public static final int MODE_SELECT_FRAME = 1;

    /**
     * Action id passed to InternetConnectionCheckingTask; onPostExecute acts only when the id
     * equals this value.
     */
    public static final int ON_CONNECT_ACTION_FEEDBACK = 1;

    /**
     * Создать основной фрейм игры.
     *
     * @param savedInstanceState набор значений фрейма.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initPlayer and initFeedbackBanner read the static flags before
        // isApplicationStarting is cleared below.
        super.onCreate(savedInstanceState);
        // Must run before setBackGroundResource and initWindowComponents, because their
        // findViewById lookups need this layout inflated.
        setContentView(R.layout.main_frame);
        setBackGroundResource();
        initWindowComponents();
        initSession();
        initPlayer();
        initBillingManager();
        initGamePreferences();
        initFeedbackBanner();

        // Cleared only after every init step, so later creations in the same process, such as
        // after rotation or returning to the menu, skip reloading credentials.
        isApplicationStarting = false;
    }

    /**
     * Сделать установку фона программы в зависимости от ориентации устройства.
     */
    private void setBackGroundResource() {
        final LinearLayout mainLayout =
                findViewById(R.id.main_frame_background);

        final Configuration configuration = getResources().getConfiguration();

        final boolean isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Any orientation other than landscape, including portrait or undefined, gets the vertical
        // background.
        if (isLandscape) {
            mainLayout.setBackgroundResource(R.drawable.main_h_01);
        } else {
            mainLayout.setBackgroundResource(R.drawable.main_v_01);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists whatever GameConfig holds now, so a camera mode changed elsewhere during the
        // session survives a restart.
        saveGamePreferences();
        // isFinishing is true when the activity is leaving for good and false when the system
        // destroys it for a configuration change.
        isApplicationRestarting = isFinishing();

        if (isApplicationRestarting) {
            // The feedback check therefore runs only on a real exit, never on rotation.
            launchFeedbackRequest(this);
        }
    }

    /**
     * Инициализировать конфигурацию игровой сессии:
     * - передать в Session ссылку на Loader
     * - передать в Session ссылку на Recorder
     * - передать в Session ссылку на кодировщик строк (Base64)
     */
    private void initSession() {
        // Each platform loader gets this activity as its context; Loader bundles the five of them
        // for Session.
        final AndroidModelLoader modelLoader = new AndroidModelLoader(this);
        final AndroidLevelLoader levelLoader = new AndroidLevelLoader(this);
        final AndroidContentLoader contentLoader = new AndroidContentLoader(this);
        final AndroidTextureLoader textureLoader = new AndroidTextureLoader(this);
        final AndroidFontLoader fontLoader = new AndroidFontLoader(this);
        final Loader loader = new Loader(modelLoader, levelLoader, contentLoader, textureLoader, fontLoader);

        final AndroidRecorder recorder = new AndroidRecorder(this);
        // Session gets the string encoder as a lambda. It uses the platform default charset and
        // Base64.NO_WRAP, so the output holds no line breaks, which an HTTP header refuses.
        Session.init(loader, recorder, str -> new String(Base64.encode(str.getBytes(), Base64.NO_WRAP)));
    }

    /**
     * Инициализировать параметры игрока.
     */
    private void initPlayer() {
        final SharedPreferences playerSettings = getSharedPreferences(RACE_2D_NETWORK_SETTINGS, MODE_PRIVATE);
        final SharedPreferences.Editor editor = playerSettings.edit();

        // Only missing keys are seeded, with false or empty strings, so later reads always find a
        // key and existing values are never overwritten.
        if (!playerSettings.contains(RACE_2D_NETWORK_IS_AUTHORIZED)) {
            editor.putBoolean(RACE_2D_NETWORK_IS_AUTHORIZED, false);
        }
        if (!playerSettings.contains(RACE_2D_NETWORK_LOGIN)) {
            editor.putString(RACE_2D_NETWORK_LOGIN, "");
        }
        if (!playerSettings.contains(RACE_2D_NETWORK_PASSWORD)) {
            editor.putString(RACE_2D_NETWORK_PASSWORD, "");
        }
        if (!playerSettings.contains(RACE_2D_NETWORK_ACCOUNT_CITY)) {
            editor.putString(RACE_2D_NETWORK_ACCOUNT_CITY, "");
        }
        // apply writes to disk asynchronously but updates the in-memory map at once, so the reads
        // below already see the seeded values.
        editor.apply();

        // Runs only on the first creation in the process, so recreations do not call
        // useSavedPlayerData again.
        if (isApplicationStarting) {
            final boolean isAuthorized = playerSettings.getBoolean(RACE_2D_NETWORK_IS_AUTHORIZED, false);
            // When not authorized, nothing is passed to Player, even if a login is stored.
            if (isAuthorized) {
                final String login = playerSettings.getString(RACE_2D_NETWORK_LOGIN, "");
                final String password = playerSettings.getString(RACE_2D_NETWORK_PASSWORD, "");
                final String accountCity = playerSettings.getString(RACE_2D_NETWORK_ACCOUNT_CITY, "");
                Player.instance().useSavedPlayerData(login, password, accountCity);
            }
        }
    }

    /**
     * Инициализировать менеджер покупок.
     */
    private void initBillingManager() {
        // Called on every creation of this activity, including recreation after rotation.
        BillingManager.setupBillingService(this);
    }

    /**
     * Инициализировать настройки игры.
     */
    private void initGamePreferences() {
        final SharedPreferences mainSettings = getSharedPreferences(RACE_2D_MAIN_SETTINGS, MODE_PRIVATE);
        final SharedPreferences.Editor editor = mainSettings.edit();

        // Сохранить настройки камеры по умолчанию:
        if (!mainSettings.contains(RACE_2D_CAMERA_MODE)) {
            // The seed is whatever GameConfig holds at this moment.
            editor.putString(RACE_2D_CAMERA_MODE, GameConfig.get(ConfigParam.CAMERA_MODE));
        }
        editor.apply();

        // Обновить настройки камеры в гл. объекте конфигурации игры:
        final String cameraMode = mainSettings.getString(RACE_2D_CAMERA_MODE,
                GameConfig.get(ConfigParam.CAMERA_MODE));
        // The stored choice overwrites GameConfig. On a fresh install the default written above
        // simply round-trips.
        GameConfig.put(ConfigParam.CAMERA_MODE, cameraMode);
    }

    /**
     * Сохранить настройки игры.
     */
    private void saveGamePreferences() {
        final SharedPreferences mainSettings = getSharedPreferences(RACE_2D_MAIN_SETTINGS, MODE_PRIVATE);
        final SharedPreferences.Editor editor = mainSettings.edit();

        // Unlike initGamePreferences, this writes unconditionally and replaces any stored value.
        editor.putString(RACE_2D_CAMERA_MODE, GameConfig.get(ConfigParam.CAMERA_MODE));
        editor.apply();
    }

    /**
     * Инициализировать параметры запроса отзыва об игре.
     * При перезапуске приложения происходит увеличение счетчика запусков.
     * Если настройки не найдены в SharedPreferences, то задаются значения по умолчанию.
     */
    private void initFeedbackBanner() {

        final int defaultNumLaunchesRequired = 5;
        // 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, i.e. three days from the moment the key is
        // first seeded.
        final long defaultFeedbackLaunchTimeDelta = 1000L * 60L * 60L * 24L * 3L;
        final SharedPreferences mainSettings = getSharedPreferences(RACE_2D_MAIN_SETTINGS, MODE_PRIVATE);
        final SharedPreferences.Editor editor = mainSettings.edit();

        // Example: a first run writes 1. A later process start with the key present and the flag
        // still true stores 1 + 1 = 2. A rotation leaves the flag false, so it stays 2. The getInt
        // default of 0 is never used because the key exists in that branch.
        if (!mainSettings.contains(RACE_2D_NUM_LAUNCHES_LAST)) {
            editor.putInt(RACE_2D_NUM_LAUNCHES_LAST, 1);
        } else if (isApplicationRestarting) {
            final int numLaunchesLast = mainSettings.getInt(RACE_2D_NUM_LAUNCHES_LAST, 0) + 1;
            editor.putInt(RACE_2D_NUM_LAUNCHES_LAST, numLaunchesLast);
        }

        // Written once when missing and not moved here, so the three-day window counts from the
        // first seeding.
        if (!mainSettings.contains(RACE_2D_NEXT_FEEDBACK_LAUNCH_TIME)) {
            final long nextFeedbackLaunchTime = System.currentTimeMillis() + defaultFeedbackLaunchTimeDelta;
            editor.putLong(RACE_2D_NEXT_FEEDBACK_LAUNCH_TIME, nextFeedbackLaunchTime);
        }

        // Stored once; launchFeedbackRequest reads the threshold back from preferences rather than
        // from this local constant.
        if (!mainSettings.contains(RACE_2D_NUM_LAUNCHES_REQUIRED)) {
            editor.putInt(RACE_2D_NUM_LAUNCHES_REQUIRED, defaultNumLaunchesRequired);
        }

        editor.apply();
    }

    /**
     * Обработать события нажатий кнопок различных функций.
     *
     * @param view объект кнопки.
     */
    @Override
    public void onClick(View view) {
        // Ids not listed fall through with no action; each handled case starts a new activity on
        // top of this one.
        switch (view.getId()) {
            case R.id.main_frame_player_account_button:
                startActivity(new Intent(this, PlayerAccountFrame.class));
                break;
            case R.id.main_frame_records_button:
                startActivity(new Intent(this, RecordFrame.class));
                break;
            case R.id.main_frame_new_game_button:
                startActivity(new Intent(this, ModeSelectFrame.class));
                break;
            case R.id.main_frame_upgrade_button:
                // Only the upgrade screen receives an extra, BILLING_ACTION_VIEW under the
                // BILLING_ACTION key; every other screen gets a plain intent.
                final Intent upgradeFrameIntent = new Intent(this, GameUpgradeFrame.class);
                upgradeFrameIntent.putExtra(GameUpgradeFrame.BILLING_ACTION, GameUpgradeFrame.BILLING_ACTION_VIEW);
                startActivity(upgradeFrameIntent);
                break;
            case R.id.main_frame_settings_button:
                startActivity(new Intent(this, SettingsFrame.class));
                break;
            case R.id.main_frame_how_to_button:
                startActivity(new Intent(this, HowToFrame.class));
                break;
            case R.id.main_frame_rate_button:
                startActivity(new Intent(this, FeedbackFrame.class));
                break;
        }
    }

    /**
     * Создать компоненты окна.
     */
    private void initWindowComponents() {

        // Every button registers this activity as its listener. A new menu button needs both a
        // line here and a case in onClick.
        final Button playerAccountButton = findViewById(R.id.main_frame_player_account_button);
        playerAccountButton.setOnClickListener(this);

        final Button recordsButton = findViewById(R.id.main_frame_records_button);
        recordsButton.setOnClickListener(this);

        final Button newGameButton = findViewById(R.id.main_frame_new_game_button);
        newGameButton.setOnClickListener(this);

        final Button upgradeButton = findViewById(R.id.main_frame_upgrade_button);
        upgradeButton.setOnClickListener(this);

        final Button settingsButton = findViewById(R.id.main_frame_settings_button);
        settingsButton.setOnClickListener(this);

        final Button howToButton = findViewById(R.id.main_frame_how_to_button);
        howToButton.setOnClickListener(this);

        final Button rateButton = findViewById(R.id.main_frame_rate_button);
        rateButton.setOnClickListener(this);
    }

    /**
     * Выполнить запрос на выставление оценки игре.
     *
     * @param context контекст приложения.
     */
    private void launchFeedbackRequest(final Context context) {
        // Reads the same file that initFeedbackBanner seeded during creation.
        final SharedPreferences mainSettings = getSharedPreferences(RACE_2D_MAIN_SETTINGS, MODE_PRIVATE);

        final int numLaunchesLast = mainSettings.getInt(RACE_2D_NUM_LAUNCHES_LAST, 0);
        // These defaults apply only when keys are missing and never trigger a request: 0 >= 1 is
        // false and now >= now + 1 is false.
        final int numLaunchesRequired = mainSettings.getInt(RACE_2D_NUM_LAUNCHES_REQUIRED, 1);
        final long systemCurrentTime = System.currentTimeMillis();
        final long nextFeedbackLaunchTime = mainSettings.getLong(RACE_2D_NEXT_FEEDBACK_LAUNCH_TIME, 1L + systemCurrentTime);

        // Either condition is enough. Example: last = 5 and required = 5 triggers even before the
        // stored time; last = 2 triggers once the current time passes the stored one.
        if ((numLaunchesLast >= numLaunchesRequired) || (systemCurrentTime >= nextFeedbackLaunchTime)) {
            // The cheap local interface check runs first; the socket probe starts only when an
            // interface reports a connection.
            if (isNetworkAvailable()) {
                new InternetConnectionCheckingTask(context).execute(ON_CONNECT_ACTION_FEEDBACK);
            }
        }
    }

    /**
     * Провериить, доступна ли сеть.
     *
     * @return true - сеть доступна, false - сеть недоступна.
     */
    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before the state test.
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Connecting also counts as available; actual reachability is confirmed afterwards by the
        // background task.
        return ((info != null) && (info.isConnectedOrConnecting()));
    }

    /**
     * Асинхронный класс, выполняющий проверку подключения к сети Интернет.
     * Применяется для разгрузки основного потока.
     */
    private static class InternetConnectionCheckingTask extends AsyncTask<Integer, Void, Boolean> {

        /**
         * The reference is weak, and the class is static with no implicit outer reference, so a
         * pending task does not keep the finishing activity reachable.
         */
        private WeakReference<Context> contextWeakReference;
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute on the main
         * thread; AsyncTask orders these two calls.
         */
        private int actionId;

        InternetConnectionCheckingTask(final Context context) {
            this.contextWeakReference = new WeakReference<>(context);
        }

        /**
         * Получить в параметрах идентификатор действия
         * и проверить подключение к сети Интернет.
         *
         * @param integers идентификатор действия.
         * @return подключен ли интернет
         */
        @Override
        protected Boolean doInBackground(Integer... integers) {
            // execute must pass at least one integer, and only the first one is used.
            actionId = integers[0];
            try {
                final int timeoutMs = 1000;
                final Socket socket = new Socket();
                // The host comes from the system property race2d.reachability.host, or the literal
                // default when the property is unset, on port 53.
                final SocketAddress socketAddress = new InetSocketAddress(System.getProperty("race2d.reachability.host", "8.8.8.8"), 53);

                // A TCP connect that finishes within 1000 ms yields true; any IOException, such as
                // a timeout, refusal or unresolvable host, yields false.
                socket.connect(socketAddress, timeoutMs);
                socket.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Открыть окно отзыва об игре, если подключен интернет
         * и действие - запрос отзыва.
         *
         * @param isConnectedToInternet подключен ли интернет.
         */
        @Override
        protected void onPostExecute(Boolean isConnectedToInternet) {
            super.onPostExecute(isConnectedToInternet);

            // Any action id other than ON_CONNECT_ACTION_FEEDBACK is ignored.
            if (actionId == ON_CONNECT_ACTION_FEEDBACK) {
                // Unboxing is fine here because doInBackground returns only true or false, never
                // null.
                if (isConnectedToInternet) {
                    final Context context = contextWeakReference.get();
                    // Контекст мог быть уже освобожден сборщиком мусора.
                    if (context != null) {
                        // The feedback screen is started from the weakly held context, which is
                        // the activity that launched the check.
                        final Intent feedbackIntent = new Intent(context, FeedbackFrame.class);
                        context.startActivity(feedbackIntent);
                    }
                }
            }
        }
    }
}
