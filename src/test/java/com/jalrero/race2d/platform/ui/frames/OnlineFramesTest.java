/*
 * Exercises the player account, records and finish screens against the game server started in
 * setUp, waiting on real request threads. Login, refresh and publish run on background threads
 * whose answers are posted to the main looper. Each action is therefore followed by await, which
 * keeps idling the looper until no WebService thread is left and the given condition turns false.
 * That condition is usually that the progress indicator is visible. Player is a process-wide
 * singleton, and the database and network preferences persist, so tearDown logs out, stops the
 * server and deletes both after each test.
 */
package com.jalrero.race2d.platform.ui.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.player.OnServiceEventAdapter;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.player.Record;
import com.jalrero.race2d.core.player.RecordPublishStatus;
import com.jalrero.race2d.core.player.ServiceErrorCodes;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;
import com.jalrero.race2d.platform.ui.components.RecordWrapper;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Player account, records and the finish screen's publish, against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineFramesTest {

    /**
     * Created in setUp, so the main screen's start-up has run before each test, and tearDown can
     * reach the database and preferences through it.
     */
    private MainFrame main;

    @Before
    public void setUp() throws Exception {
        // Started before each test; tests that need the server unreachable stop it themselves.
        GameServer.start();
        main = Robolectric.setupActivity(MainFrame.class);
    }

    @After
    public void tearDown() {
        // Player is a singleton, so a login made in one test would otherwise carry into the next.
        Player.instance().logout();
        GameServer.stop();
        // Deletes the database named after the package, so records saved locally by one test are
        // gone in the next.
        main.deleteDatabase("com.jalrero.race2d");
        // Clears the login data that closing the account screen writes, so the next test's main
        // screen restores no account.
        main.getSharedPreferences(MainFrame.RACE_2D_NETWORK_SETTINGS, 0).edit().clear().commit();
    }

    @Test
    public void loginShowsAccountIsSavedOnCloseRestoredOnNextStartAndLogsOut() throws Exception {
        // The controller is kept so the screen can be closed; closing is when the logged-in
        // account is stored.
        ActivityController<PlayerAccountFrame> account = Robolectric.buildActivity(PlayerAccountFrame.class).setup();
        PlayerAccountFrame frame = account.get();
        logIn(frame, "driver@example.com", "race2d");
        // After this login, the nickname label shows the login itself.
        assertEquals("driver@example.com", text(frame.findViewById(R.id.player_account_nickname_value_label)));
        assertEquals("Lisbon", text(frame.findViewById(R.id.player_account_city_value_label)));
        assertEquals(View.GONE, frame.findViewById(R.id.player_account_auth_block).getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.player_account_do_logout_button).getVisibility());
        account.pause().stop().destroy();

        // A new process: no player in memory, and the next MainFrame is its first. The flag that
        // tells a process's first creation is static, so it is set back by hand here.
        Player.instance().logout();
        Field starting = MainFrame.class.getDeclaredField("isApplicationStarting");
        starting.setAccessible(true);
        // The flag is private and static, so it is set through reflection on the class, with null
        // as the target.
        starting.setBoolean(null, true);
        // The new main screen, seen as a process's first, restores the stored account and
        // authorizes the player again.
        Robolectric.setupActivity(MainFrame.class);
        assertTrue(Player.instance().isAuthorized());
        assertEquals("driver@example.com", Player.instance().getLogin());

        account = Robolectric.buildActivity(PlayerAccountFrame.class).setup();
        frame = account.get();
        assertEquals(View.GONE, frame.findViewById(R.id.player_account_auth_block).getVisibility());
        // Logout needs no await: authorization, labels and blocks are already reset when the click
        // returns.
        frame.findViewById(R.id.player_account_do_logout_button).performClick();
        assertFalse(Player.instance().isAuthorized());
        assertEquals("unknown", text(frame.findViewById(R.id.player_account_nickname_value_label)));
        assertEquals(View.VISIBLE, frame.findViewById(R.id.player_account_auth_block).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.player_account_do_logout_button).getVisibility());
        account.pause().stop().destroy();
        // After logout, closing the screen keeps the password entry but empties it; a lookup with
        // a null default returns "" rather than null.
        assertEquals("", main.getSharedPreferences(MainFrame.RACE_2D_NETWORK_SETTINGS, 0)
                .getString(MainFrame.RACE_2D_NETWORK_PASSWORD, null));
    }

    @Test
    public void refusedLoginsShowTheirReasonAndKeepTheLoginBlock() throws Exception {
        PlayerAccountFrame account = Robolectric.setupActivity(PlayerAccountFrame.class);
        View status = account.findViewById(R.id.player_account_status_message_label);
        // Each refusal replaces the status message, and the login block stays so that another
        // attempt can follow.
        logIn(account, "driver@example.com", "wrong");
        assertEquals(ServiceErrorCodes.INVALID_CREDENTIALS.getMessage(), text(status));
        logIn(account, "newcomer@example.com", "race2d");
        assertEquals(ServiceErrorCodes.USER_NOT_VALID.getMessage(), text(status));
        // The server is stopped last, so the third attempt fails to connect; the first two need
        // the server running to be refused for their own reasons.
        GameServer.stop();
        logIn(account, "driver@example.com", "race2d");
        assertEquals(ServiceErrorCodes.FAILED_TO_CONNECT.getMessage(), text(status));
        assertFalse(Player.instance().isAuthorized());
        assertEquals(View.VISIBLE, account.findViewById(R.id.player_account_auth_block).getVisibility());
    }

    @Test
    public void emptyLoginOrPasswordToastsAndSendsNoRequest() throws Exception {
        PlayerAccountFrame account = Robolectric.setupActivity(PlayerAccountFrame.class);
        // An empty field is caught before any request is sent, so logIn's await finds no request
        // thread and returns after one pass.
        logIn(account, "", "race2d");
        assertEquals("Enter user login", ShadowToast.getTextOfLatestToast());
        logIn(account, "driver@example.com", "");
        assertEquals("Enter user password", ShadowToast.getTextOfLatestToast());
        // Any request would have been refused, and the refusal shown.
        assertEquals("", text(account.findViewById(R.id.player_account_status_message_label)));
    }

    @Test
    public void infoBlockOpensAndHidesAndSignUpLinkOpensTheSite() {
        PlayerAccountFrame account = Robolectric.setupActivity(PlayerAccountFrame.class);
        View info = account.findViewById(R.id.player_account_authorization_info_block);
        View infoButton = account.findViewById(R.id.player_account_authorization_info_button);
        // Opening the info block hides its button, and hiding the block shows the button again.
        infoButton.performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, infoButton.getVisibility());
        account.findViewById(R.id.player_account_website_sign_up_link).performClick();
        // The sign-up link starts a view intent, which is taken from the shadow here without being
        // run.
        Intent site = Shadows.shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        account.findViewById(R.id.player_account_authorization_info_hide_button).performClick();
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.VISIBLE, infoButton.getVisibility());
    }

    @Test
    public void recordsAreListedSortedAndRefreshMergesTheBetterServerRecordsAndPublishHidesTheButton() throws Exception {
        Player player = Player.instance();
        // Sets the player from stored login data, as a restart would, so the publishes below go
        // out under that login.
        player.useSavedPlayerData("driver@example.com", "race2d", "Lisbon");
        // Results published from another device before this one keeps its own.
        for (Record online : new Record[]{record(Brand.BMW, 40f), record(Brand.NISSAN, 60f)}) {
            // A one-element array lets the anonymous listener set the flag that the loop waits on.
            boolean[] answered = {false};
            player.publishScore(online, new OnServiceEventAdapter() {
                @Override
                public void onRecordPublish(RecordPublishStatus status) {
                    answered[0] = status.getSuccess();
                }
            });
            // Waits until the server reports a successful publish; a failed publish leaves the
            // flag false, and await fails after its 20 s.
            await(() -> !answered[0]);
        }
        // The second brand's local 45 s beats its 60 s on the server, while the first brand's
        // local 75.5 s is worse than its 40 s there.
        player.saveRecordLocally(record(Brand.NISSAN, 45f));
        player.saveRecordLocally(record(Brand.BMW, 75.5f));

        RecordFrame records = Robolectric.setupActivity(RecordFrame.class);
        ViewGroup list = records.findViewById(R.id.records_content_block);
        assertEquals("Straight: BMW Sport Coupe (Single)", text(list.getChildAt(0).findViewById(R.id.record_description_label)));
        // Times of a minute or more show whole minutes, then seconds with three decimals: 75.5 =
        // 60 + 15.5 gives "1 m, 15.500 s". The 45 s entry below has no minute part.
        assertEquals("1 m, 15.500 s", text(list.getChildAt(0).findViewById(R.id.record_time_label)));
        assertEquals("Straight: Nissan Sport Coupe (Single)", text(list.getChildAt(1).findViewById(R.id.record_description_label)));
        assertEquals("45.000 s", text(list.getChildAt(1).findViewById(R.id.record_time_label)));

        View progress = records.findViewById(R.id.records_progress_indicator);
        records.findViewById(R.id.records_refresh_button).performClick();
        // Waits while the progress indicator is shown and any request thread is running.
        await(() -> progress.getVisibility() == View.VISIBLE);
        // The server's better BMW time replaces the local one; the better local Nissan time stays.
        assertEquals("40.000 s", text(list.getChildAt(0).findViewById(R.id.record_time_label)));
        // The record taken from the server has no publish button; the better local record keeps
        // its button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.record_publish_button).getVisibility());
        assertEquals("45.000 s", text(list.getChildAt(1).findViewById(R.id.record_time_label)));
        View publish = list.getChildAt(1).findViewById(R.id.record_publish_button);
        assertEquals(View.VISIBLE, publish.getVisibility());

        // Publishes the remaining local record from its list row.
        publish.performClick();
        await(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, publish.getVisibility());
        // After this publish, every stored record, including the one merged from the server, has
        // remote origin.
        for (Record stored : player.getLocalScores()) {
            assertEquals(Record.REMOTE, stored.getOrigin());
        }
    }

    @Test
    public void finishScreenPublishesTheResultAndMarksItPublished() throws Exception {
        Player.instance().useSavedPlayerData("driver@example.com", "race2d", "Lisbon");
        GameFinishFrame finish = finishScreen();
        View progress = finish.findViewById(R.id.finish_frame_progress_indicator);
        finish.findViewById(R.id.finish_frame_publish_button).performClick();
        // Waits until the publish request has ended and the progress indicator is hidden.
        await(() -> progress.getVisibility() == View.VISIBLE);
        assertEquals("Record published.", text(finish.findViewById(R.id.finish_frame_publish_status_field)));
        // The record saved by finishScreen is the only local one, and the publish marks it remote.
        assertEquals(Record.REMOTE, Player.instance().getLocalScores().get(0).getOrigin());
    }

    @Test
    public void withoutLoginRecordsAndFinishScreenAskToLogIn() throws Exception {
        // No player data is set, so the player is not authorized for any of the calls below.
        GameFinishFrame finish = finishScreen();
        finish.findViewById(R.id.finish_frame_publish_button).performClick();
        // The status is checked right after the click, without await, so the refusal is shown
        // before any request is made.
        assertEquals(finish.getString(R.string.finish_frame_publish_status_unauthorized),
                text(finish.findViewById(R.id.finish_frame_publish_status_field)));

        RecordFrame records = Robolectric.setupActivity(RecordFrame.class);
        records.findViewById(R.id.records_refresh_button).performClick();
        assertEquals(records.getString(R.string.records_retrieve_status_unauthorized),
                text(records.findViewById(R.id.records_retrieve_status_label)));
        ViewGroup list = records.findViewById(R.id.records_content_block);
        // The list row's publish button reports in the records status label, using the finish
        // screen's unauthorized message.
        list.getChildAt(0).findViewById(R.id.record_publish_button).performClick();
        assertEquals(records.getString(R.string.finish_frame_publish_status_unauthorized),
                text(records.findViewById(R.id.records_retrieve_status_label)));
        // The record saved by finishScreen keeps its local origin.
        assertEquals(Record.LOCAL, Player.instance().getLocalScores().get(0).getOrigin());
    }

    @Test
    public void unreachableServerFailsRecordsRefreshAndPublishWithTheirMessages() throws Exception {
        Player.instance().useSavedPlayerData("driver@example.com", "race2d", "Lisbon");
        Player.instance().saveRecordLocally(record(Brand.BMW, 42.25f));
        // The server is stopped after the record is saved locally but before the records screen
        // makes any request.
        GameServer.stop();
        RecordFrame records = Robolectric.setupActivity(RecordFrame.class);
        View progress = records.findViewById(R.id.records_progress_indicator);
        View status = records.findViewById(R.id.records_retrieve_status_label);
        records.findViewById(R.id.records_refresh_button).performClick();
        await(() -> progress.getVisibility() == View.VISIBLE);
        // The records call reports a failed connection as a server error.
        assertEquals(ServiceErrorCodes.INTERNAL_SERVER_ERROR.getMessage(), text(status));

        View publish = ((ViewGroup) records.findViewById(R.id.records_content_block)).getChildAt(0)
                .findViewById(R.id.record_publish_button);
        publish.performClick();
        await(() -> progress.getVisibility() == View.VISIBLE);
        // Publishing reports its failed connection with a generic message, unlike the refresh
        // above.
        assertEquals("Unknown error occurred. Try later.", text(status));
        // The button and the local origin both stay, so the publish can be tried again.
        assertEquals(View.VISIBLE, publish.getVisibility());
        assertEquals(Record.LOCAL, Player.instance().getLocalScores().get(0).getOrigin());
    }

    /**
     * A result on level "straight" scored as Game.applyScore scores it, for the current player.
     */
    private static Record record(Brand brand, float time) {
        // The score is the int bit pattern of 1/time. For example, 40 s gives 1/40 = 0.025, so a
        // shorter time gives a larger score. For positive floats, the int bit patterns sort in the
        // same order as the values.
        return new Record(Record.LOCAL, Session.contentManager().getLevelEmptyInstanceFromId("straight"), time,
                GameMode.SINGLE, brand, "Sport Coupe")
                .withScore(Float.floatToIntBits(1f / time)).withLogin(Player.instance().getLogin());
    }

    /**
     * The finish screen as the race screen starts it, for a first result saved locally.
     */
    private static GameFinishFrame finishScreen() {
        Record result = record(Brand.BMW, 42.25f);
        // Saved locally first, so the finish screen's publish has a stored record to mark.
        Player.instance().saveRecordLocally(result);
        // The result is passed as a RecordWrapper parcelable under the current-result key.
        Intent intent = new Intent().putExtra(RecordWrapper.CURRENT_RESULT, new RecordWrapper(result));
        return Robolectric.buildActivity(GameFinishFrame.class, intent).setup().get();
    }

    /**
     * Fills both fields and taps login, then waits until the progress indicator is hidden and no
     * request thread is left.
     */
    private static void logIn(PlayerAccountFrame account, String login, String password) throws Exception {
        ((EditText) account.findViewById(R.id.player_account_login_edit)).setText(login);
        ((EditText) account.findViewById(R.id.player_account_password_edit)).setText(password);
        account.findViewById(R.id.player_account_do_login_button).performClick();
        View progress = account.findViewById(R.id.player_account_progress_indicator);
        await(() -> progress.getVisibility() == View.VISIBLE);
    }

    /**
     * Idles the main looper until nothing is pending and no WebService request thread is left,
     * for up to 20 s.
     */
    private static void await(BooleanSupplier pending) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            // Any live thread whose stack contains a class ending in ".WebService" counts as a
            // pending request. The check runs before idling, so callbacks posted by a thread that
            // has just ended still run before the method returns.
            boolean requesting = Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                    Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith(".WebService")));
            ShadowLooper.idleMainLooper();
            if (!requesting && !pending.getAsBoolean()) {
                return;
            }
            // 2000 passes with a 10 ms sleep each make the 20 s limit, plus whatever time idling
            // takes.
            Thread.sleep(10);
        }
        fail("No answer in 20 s");
    }

    private static String text(View label) {
        return ((TextView) label).getText().toString();
    }
}
