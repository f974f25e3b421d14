/*
 * Robolectric tests of the rating prompt that MainFrame may start as it closes. promptAfterFinish
 * seeds the launch count, fakes a connected Wi-Fi network, finishes and destroys the frame, then
 * polls for a started activity. The two tests differ only in whether a local listener on port 53
 * is open to answer the check.
 */
package com.jalrero.race2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrero.race2d.platform.ui.frames.FeedbackFrame;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainFrameFeedbackPromptTest {

    @Test
    public void finishingAfterTheRequiredLaunchesOpensThePromptWhenTheCheckAnswers() throws Exception {
        // The check connects to race2d.reachability.host, port 53.
        try (ServerSocket listener = new ServerSocket(53, 50, InetAddress.getByName("127.0.0.1"))) {
            // The listener stays open for the whole call, so the check is answered and the started
            // screen must be FeedbackFrame.
            assertEquals(FeedbackFrame.class.getName(), promptAfterFinish().getComponent().getClassName());
        }
    }

    @Test
    public void nothingStartsWhenTheCheckDoesNotAnswer() throws Exception {
        // With no listener nothing answers the check, so the poll runs out and null comes back.
        assertNull(promptAfterFinish());
    }

    private static Intent promptAfterFinish() throws InterruptedException {
        ActivityController<MainFrame> main = Robolectric.buildActivity(MainFrame.class).setup();
        // commit writes at once, so the count of 5, equal to the required count MainFrame stores
        // on first start, is in place before finish runs.
        main.get().getSharedPreferences(MainFrame.RACE_2D_MAIN_SETTINGS, Context.MODE_PRIVATE).edit()
                .putInt(MainFrame.RACE_2D_NUM_LAUNCHES_LAST, 5).commit();
        ConnectivityManager connectivity = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        main.get().finish();
        main.pause().stop().destroy();
        // The AsyncTask's check times out after 1 s; main.get() keeps its weakly held frame alive.
        long end = System.currentTimeMillis() + 3000;
        // Polls for up to 3 s, three times the check's timeout. Each pass idles the main looper so
        // the task's result is delivered, then sleeps 20 ms before trying again.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent started = Shadows.shadowOf(main.get()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
