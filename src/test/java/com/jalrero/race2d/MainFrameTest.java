/*
 * One Robolectric test that starts MainFrame and checks the defaults it writes on first start to
 * its network and main preference files. It then clicks each menu button in turn and checks which
 * screen the resulting intent names. The two arrays are parallel, since buttons[i] must open
 * screens[i], so a new button needs its screen at the same index.
 */
package com.jalrero.race2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;

import com.jalrero.race2d.platform.ui.frames.FeedbackFrame;
import com.jalrero.race2d.platform.ui.frames.GameUpgradeFrame;
import com.jalrero.race2d.platform.ui.frames.HowToFrame;
import com.jalrero.race2d.platform.ui.frames.ModeSelectFrame;
import com.jalrero.race2d.platform.ui.frames.PlayerAccountFrame;
import com.jalrero.race2d.platform.ui.frames.RecordFrame;
import com.jalrero.race2d.platform.ui.frames.SettingsFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {

    @Test
    public void mainMenuSeedsPreferencesAndOpensEachScreen() {
        MainFrame frame = Robolectric.setupActivity(MainFrame.class);

        SharedPreferences network = frame.getSharedPreferences(MainFrame.RACE_2D_NETWORK_SETTINGS, Context.MODE_PRIVATE);
        // The read defaults are the opposite of the expected values (true and null), so these
        // asserts pass only if MainFrame actually wrote the entries.
        assertFalse(network.getBoolean(MainFrame.RACE_2D_NETWORK_IS_AUTHORIZED, true));
        assertEquals("", network.getString(MainFrame.RACE_2D_NETWORK_LOGIN, null));
        SharedPreferences main = frame.getSharedPreferences(MainFrame.RACE_2D_MAIN_SETTINGS, Context.MODE_PRIVATE);
        // After the first start the launch count is 1, five launches are required before the
        // rating prompt, and the next prompt time lies in the future.
        assertEquals(1, main.getInt(MainFrame.RACE_2D_NUM_LAUNCHES_LAST, 0));
        assertEquals(5, main.getInt(MainFrame.RACE_2D_NUM_LAUNCHES_REQUIRED, 0));
        assertTrue(main.getLong(MainFrame.RACE_2D_NEXT_FEEDBACK_LAUNCH_TIME, 0) > System.currentTimeMillis());
        assertEquals("Tied to vehicle", main.getString(MainFrame.RACE_2D_CAMERA_MODE, null));

        int[] buttons = {R.id.main_frame_player_account_button, R.id.main_frame_records_button,
                R.id.main_frame_new_game_button, R.id.main_frame_upgrade_button, R.id.main_frame_settings_button,
                R.id.main_frame_how_to_button, R.id.main_frame_rate_button};
        Class<?>[] screens = {PlayerAccountFrame.class, RecordFrame.class, ModeSelectFrame.class,
                GameUpgradeFrame.class, SettingsFrame.class, HowToFrame.class, FeedbackFrame.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity takes the intent off the queue, so each click is checked only
            // against the intent it started itself.
            frame.findViewById(buttons[i]).performClick();
            Intent started = Shadows.shadowOf(frame).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == GameUpgradeFrame.class) {
                assertEquals("billing_action_view", started.getStringExtra("billing_action"));
            }
            // The started screen opens with the extras its caller sends.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup();
        }
    }
}
