/*
 * Drives the upgrade screen under Robolectric through its billing states: waiting for the store,
 * listing the remove-ads item with its price and buy button, having no billing connection, and
 * refreshing against a purchase that the validation refuses. Most tests reach the screen from the
 * main screen's upgrade button through openUpgrade. That helper returns an unstarted controller,
 * so each test chooses how far to run the lifecycle. The tests then poll the main looper with
 * await while billing answers arrive. The static purchase list of BillingClient and the game
 * server are shared process state, and tearDown puts them back after each test.
 */
package com.jalrero.race2d.platform.ui.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.platform.billing.BillingManager;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameUpgradeFrameTest {

    /**
     * A single key serves as the product that is listed and as the preferences key under which its
     * purchased status is kept.
     */
    private static final String SKU = BillingManager.FREE_UPGRADE_REMOVE_ADS;

    /**
     * Set only by the test that starts the game server, so tearDown stops the server only in that
     * case.
     */
    private boolean serverStarted;

    @After
    public void tearDown() {
        // The purchase list is static, so a purchase added by one test would otherwise appear in
        // the store of the next.
        BillingClient.purchases.clear();
        if (serverStarted) {
            GameServer.stop();
        }
    }

    @Test
    public void upgradeListsRemoveAdsOffersPurchaseAndKeepsItsStatus() {
        // Not made visible, which would idle the main looper: the store's answer is still queued.
        MainFrame main = Robolectric.buildActivity(MainFrame.class).create().start().resume().get();
        // The controller is kept because closing the screen later in the test is part of what is
        // checked.
        ActivityController<GameUpgradeFrame> controller = openUpgrade(main).create().start().resume();
        GameUpgradeFrame frame = controller.get();
        TextView state = frame.findViewById(R.id.upgrade_panel_google_server_state_info);
        View progress = frame.findViewById(R.id.upgrade_panel_progress_indicator);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(frame.getString(R.string.upgrade_frame_connection_in_progress), state.getText().toString());

        // The price only appears once the store's answer has been run off the looper, and by then
        // the connection message has to be gone.
        await(() -> "$0.99".equals(text(frame, R.id.billing_item_price)));
        assertEquals(View.GONE, state.getVisibility());
        assertEquals("Remove ads", text(frame, R.id.billing_item_title));
        assertEquals(View.GONE, frame.findViewById(R.id.billing_item_available_info).getVisibility());
        TextView buy = frame.findViewById(R.id.billing_item_start_purchase);
        assertEquals(View.VISIBLE, buy.getVisibility());

        // The click shows the progress indicator at once; idling the looper then lets the purchase
        // flow answer and hide it.
        buy.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        ShadowLooper.idleMainLooper();
        // The stand-in store cancels the flow.
        assertEquals(View.GONE, progress.getVisibility());

        // Closing writes the known status over whatever the preferences held.
        SharedPreferences prefs = frame.getSharedPreferences(MainFrame.RACE_2D_MAIN_SETTINGS, Context.MODE_PRIVATE);
        // True is stored just before closing, so the check below can tell that closing wrote false
        // rather than leaving the old value.
        prefs.edit().putBoolean(SKU, true).commit();
        controller.pause().stop().destroy();
        assertFalse(prefs.getBoolean(SKU, true));

        // A purchase saved by an earlier run is read back on the next start.
        prefs.edit().putBoolean(SKU, true).commit();
        // A new main screen reads the stored status back, so BillingManager reports the item as
        // purchased.
        Robolectric.setupActivity(MainFrame.class);
        assertTrue(BillingManager.isItemPurchased(SKU));
        // The preferences are cleared and billing is set up again from them, so billing is rebuilt
        // without the purchase read above.
        prefs.edit().clear().commit();
        BillingManager.setupBillingService(main);
    }

    @Test
    public void withoutBillingConnectionTheStoreIsUnavailable() throws Exception {
        // As in a process where BillingManager was never set up; nothing else clears it.
        Field instance = BillingManager.class.getDeclaredField("instance");
        // The field is private and static, so it is set through reflection with a null target
        // object.
        instance.setAccessible(true);
        instance.set(null, null);

        // Built straight from an intent carrying the view action, the same extra that openUpgrade
        // checks the upgrade button sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameUpgradeFrame.class)
                .putExtra(GameUpgradeFrame.BILLING_ACTION, GameUpgradeFrame.BILLING_ACTION_VIEW);
        GameUpgradeFrame frame = Robolectric.buildActivity(GameUpgradeFrame.class, intent).setup().get();

        TextView state = frame.findViewById(R.id.upgrade_panel_google_server_state_info);
        assertEquals(View.VISIBLE, state.getVisibility());
        assertEquals(frame.getString(R.string.upgrade_frame_gp_state_unavailable), state.getText().toString());
        // With no billing connection, no item rows are added to the content block.
        assertEquals(0, ((LinearLayout) frame.findViewById(R.id.upgrade_panel_content_block)).getChildCount());
    }

    @Test
    public void refreshValidatesAPurchaseFromHistoryAndShowsTheRefusal() throws Exception {
        // Started for this test only; serverStarted lets tearDown stop it.
        GameServer.start();
        serverStarted = true;
        // setupActivity runs the main screen through to visible, unlike the first test, so the
        // store's answer is not held back.
        MainFrame main = Robolectric.setupActivity(MainFrame.class);
        GameUpgradeFrame frame = openUpgrade(main).setup().get();
        await(() -> "$0.99".equals(text(frame, R.id.billing_item_price)));

        // The store now knows a purchase, e.g. one made on another device.
        BillingClient.purchases.add(new Purchase(SKU, "token-1", System.currentTimeMillis()));
        // The refresh picks up the purchase added just above; the test then waits for the
        // validation answer to be shown.
        frame.findViewById(R.id.upgrade_panel_purchase_refresh_button).performClick();

        await(() -> "The purchase could not be validated.".equals(text(frame, R.id.billing_item_validation_error)));
        // After a refused validation the buy button stays hidden, and the item is not counted as
        // purchased.
        assertEquals(View.GONE, frame.findViewById(R.id.billing_item_start_purchase).getVisibility());
        assertFalse(BillingManager.isItemPurchased(SKU));
    }

    /**
     * Clicks the main screen's upgrade button, takes the intent it started and checks that it asks
     * for the view action. The controller is returned unstarted, so the caller picks the lifecycle
     * steps.
     */
    private static ActivityController<GameUpgradeFrame> openUpgrade(MainFrame main) {
        main.findViewById(R.id.main_frame_upgrade_button).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GameUpgradeFrame.BILLING_ACTION_VIEW, intent.getStringExtra(GameUpgradeFrame.BILLING_ACTION));
        return Robolectric.buildActivity(GameUpgradeFrame.class, intent);
    }

    private static String text(GameUpgradeFrame frame, int id) {
        return ((TextView) frame.findViewById(id)).getText().toString();
    }

    /**
     * Polls the condition and idles the main looper between checks, so posted billing callbacks
     * run. It fails with "timed out" once 15 s have passed since the call. Thread.yield gives
     * background threads a chance to advance between passes.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
