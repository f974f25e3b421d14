/*
 * Robolectric tests of FeedbackFrame's buttons and the schedule each one writes to MainFrame's
 * main preferences. After any choice the launch count is reset to 0, a required launch count and a
 * next prompt time are stored, and the frame finishes.
 */
package com.jalrero.race2d.platform.ui.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFrameTest {

    /**
     * Milliseconds in a day. It is a long so that 240 * 30 * DAY, about 6.2e11, does not overflow
     * int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void rateOpensTheStoreAndNeverAsksAgain() {
        FeedbackFrame frame = Robolectric.setupActivity(FeedbackFrame.class);
        long before = System.currentTimeMillis();
        frame.findViewById(R.id.feedback_frame_rate_button).performClick();

        Intent store = Shadows.shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalrero.race2d", store.getDataString());
        // Rating sets a far-off schedule: 1000000 launches and 240 * 30 days ahead.
        assertSchedule(1000000, before, 240 * 30 * DAY);
        assertTrue(frame.isFinishing());
    }

    @Test
    public void missingStoreOrLeavingAsksAgainAfterFiveLaunchesOrSevenDays() {
        // With checkActivities on, starting an activity that nothing handles fails, so the rate
        // button takes its missing-store path. That path shows the one toast checked at the end.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int button : new int[] {R.id.feedback_frame_rate_button, R.id.feedback_frame_exit}) {
            // Preferences are cleared before each pass so that the second button's schedule cannot
            // be left over from the first.
            prefs().edit().clear().commit();
            FeedbackFrame frame = Robolectric.setupActivity(FeedbackFrame.class);
            long before = System.currentTimeMillis();
            frame.findViewById(button).performClick();

            assertSchedule(5, before, 7 * DAY);
            assertTrue(frame.isFinishing());
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Appropriate activity not found!", ShadowToast.getTextOfLatestToast());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainFrame.RACE_2D_MAIN_SETTINGS, Context.MODE_PRIVATE);
    }

    private static void assertSchedule(int launchesRequired, long before, long delay) {
        assertEquals(0, prefs().getInt(MainFrame.RACE_2D_NUM_LAUNCHES_LAST, -1));
        assertEquals(launchesRequired, prefs().getInt(MainFrame.RACE_2D_NUM_LAUNCHES_REQUIRED, -1));
        long time = prefs().getLong(MainFrame.RACE_2D_NEXT_FEEDBACK_LAUNCH_TIME, 0);
        // The stored time is taken during the click, so it must lie between the delay added to the
        // time before the click and the delay added to now.
        assertTrue(time >= before + delay && time <= System.currentTimeMillis() + delay);
    }
}
