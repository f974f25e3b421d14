/*
 * Runs real races on the level "straight" under Robolectric. startRace opens the race screen, and
 * createSurface runs its renderer's surface callbacks against a no-op GL10 proxy. drive waits out
 * the countdown and sends HUD touches, and awaitFinishScreen polls until the race screen starts
 * the finish screen with a result. The physics loop runs on its own thread, so the tests sleep and
 * poll while it reaches the finish. They feed the finish screen's result back to restart or
 * return. The physics loop, the remove-ads flag and BillingManager are shared across tests, and
 * tearDown stops or resets each of them.
 */
package com.jalrero.race2d.platform.ui.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.R;
import com.jalrero.race2d.core.control.Control;
import com.jalrero.race2d.core.game.logic.VanishingLabel;
import com.jalrero.race2d.core.physics.Physics;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.player.Record;
import com.jalrero.race2d.platform.billing.BillingManager;
import com.jalrero.race2d.platform.ui.components.RecordWrapper;
import com.jalrero.race2d.platform.ui.frames.GameFinishFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GameRenderingFrameTest {

    /**
     * The preferences key under which the race screen counts restarts that showed no ad; the last
     * test reads it.
     */
    private static final String AD_COUNTER = "race_2d_num_no_interstitial_ad_launches";
    /**
     * A GL10 whose every call does nothing and returns null, so the renderer's GL calls run
     * without a real context.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);

    @After
    public void tearDown() {
        // Stops the physics loop that a race leaves running.
        Physics.getInstance().stop();
        RuntimeEnvironment.getApplication().getSharedPreferences("race_2d_main_settings", 0).edit()
                .remove(BillingManager.FREE_UPGRADE_REMOVE_ADS).commit();
        // Billing is set up again once the flag has been removed, so it is rebuilt from
        // preferences without ads removed.
        BillingManager.setupBillingService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void racesToTheFinishThroughHudTouchesKeepsTheBetterRecordRestartsAndReturns() throws Exception {
        GameRenderingFrame frame = startRace().get();
        SceneViewer viewer = viewer(frame);
        SceneRenderer renderer = createSurface(viewer);

        drive(viewer, 0);
        renderer.onDrawFrame(GL);
        renderer.onDrawFrame(GL);
        // The countdown labels, drawn a moment ago for the first time, are still shown.
        Field events = SceneRenderer.class.getDeclaredField("lastingEvents");
        events.setAccessible(true);
        assertTrue(((List<?>) events.get(renderer)).stream().anyMatch(e -> e instanceof VanishingLabel));
        ShadowActivity.IntentForResult first = awaitFinishScreen(frame);
        // This is the same request code that the ad test passes to onActivityResult for a restart.
        assertEquals(4, first.requestCode);
        // With no earlier saved time, there is no best result to compare against.
        assertNull(first.intent.getParcelableExtra(RecordWrapper.BEST_RESULT));
        float time = ((RecordWrapper) first.intent.getParcelableExtra(RecordWrapper.CURRENT_RESULT)).getRecord().getTime();
        // The bounds are loose because the time depends on thread timing.
        assertTrue(time > 1 && time < 15);

        GameFinishFrame finish = Robolectric.buildActivity(GameFinishFrame.class, first.intent).setup().get();
        assertEquals("Your first finish time", ((TextView) finish.findViewById(R.id.finish_frame_main_message_field)).getText());
        finish.findViewById(R.id.finish_frame_restart_button).performClick();
        // The finish screen's result is handed back as the platform would; the restart replaces
        // the scene viewer.
        shadowOf(frame).receiveResult(first.intent, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        assertNotSame(viewer, viewer(frame));

        // Throttle 1.5 s late: the worse time is not saved, and the saved first time comes as the best.
        drive(viewer(frame), 1500);
        ShadowActivity.IntentForResult second = awaitFinishScreen(frame);
        // The best result is the stored first time exactly, so the allowed difference is 0.
        assertEquals(time, ((RecordWrapper) second.intent.getParcelableExtra(RecordWrapper.BEST_RESULT)).getRecord().getTime(), 0);
        assertTrue(((RecordWrapper) second.intent.getParcelableExtra(RecordWrapper.CURRENT_RESULT)).getRecord().getTime() > time);
        List<Record> saved = Player.instance().getLocalScores();
        // The slower second time was not added, so the single stored record is still the first
        // time.
        assertEquals(1, saved.size());
        assertEquals(time, saved.get(0).getTime(), 0);

        finish = Robolectric.buildActivity(GameFinishFrame.class, second.intent).setup().get();
        assertEquals("No new best time", ((TextView) finish.findViewById(R.id.finish_frame_main_message_field)).getText());
        finish.findViewById(R.id.finish_frame_return_button).performClick();
        shadowOf(frame).receiveResult(second.intent, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        // Returning from the finish screen closes the race screen.
        assertTrue(frame.isFinishing());
    }

    @Test
    public void raceLeftAndResumedMidWayStillReachesTheFinish() throws Exception {
        ActivityController<GameRenderingFrame> race = startRace();
        createSurface(viewer(race.get()));
        drive(viewer(race.get()), 0);
        // The 500 ms lets the vehicle get moving before the pause.
        Thread.sleep(500);
        race.pause();
        // As with the Home button, the loop ends its current step before the race comes back.
        Thread.sleep(200);
        race.resume();
        assertNotNull(awaitFinishScreen(race.get()));
    }

    @Test
    public void raceLeftDuringTheCountdownAndResumedAfterTheStartTimesTheWholeRace() throws Exception {
        ActivityController<GameRenderingFrame> race = startRace();
        createSurface(viewer(race.get()));
        // Paused before drive, so the countdown ends and the throttle touches arrive while the
        // screen is paused.
        race.pause();
        drive(viewer(race.get()), 0);
        // Timing starts at resume.
        long start = System.nanoTime();
        race.resume();
        ShadowActivity.IntentForResult finish = awaitFinishScreen(race.get());
        // The finish screen opens one second after the line.
        float sinceStart = (System.nanoTime() - start) / 1e9f - 1;
        float time = ((RecordWrapper) finish.intent.getParcelableExtra(RecordWrapper.CURRENT_RESULT)).getRecord().getTime();
        // If the finish screen opens 5 s after resume, sinceStart is 4 s, and the recorded time
        // has to lie within 0.5 s of that.
        assertEquals(sinceStart, time, 0.5f);
    }

    @Test
    public void everyFourthRestartShowsTheAdUnlessAdsAreRemoved() throws InterruptedException {
        GameRenderingFrame frame = startRace().get();
        SharedPreferences settings = frame.getSharedPreferences("race_2d_main_settings", 0);
        // The fourth restart shows the ad; its close restarts the race and the count starts again.
        for (int counter : new int[]{1, 2, 3, 0}) {
            SceneViewer before = viewer(frame);
            // Each call delivers a finish screen's restart answer with request code 4 and
            // RESULT_OK. Idling the looper then lets the restart, or the ad and its close, run.
            frame.onActivityResult(4, Activity.RESULT_OK, new Intent());
            ShadowLooper.idleMainLooper();
            // The counter goes 1, 2, 3 and then back to 0 on the fourth restart, and every pass
            // gets a new viewer.
            assertEquals(counter, settings.getInt(AD_COUNTER, -1));
            assertNotSame(before, viewer(frame));
        }

        // The stored "remove ads" status, read at start, stops the counting.
        settings.edit().putBoolean(BillingManager.FREE_UPGRADE_REMOVE_ADS, true).commit();
        frame = startRace().get();
        frame.onActivityResult(4, Activity.RESULT_OK, new Intent());
        // The counter stays at the 0 the loop left, so this restart was not counted.
        assertEquals(0, settings.getInt(AD_COUNTER, -1));
        // Lets the countdowns of these quick restarts end, so none unfreezes the controls of a later race.
        Thread.sleep(4500);
    }

    /**
     * A main screen is opened first, as the app does before a race; setup then runs the race
     * screen's lifecycle through to visible.
     */
    private static ActivityController<GameRenderingFrame> startRace() {
        MainFrame main = Robolectric.setupActivity(MainFrame.class);
        Intent intent = new Intent(main, GameRenderingFrame.class)
                .putExtra("set_value_game_mode", "Single").putExtra("set_value_game_level", "straight")
                .putExtra("set_value_vehicle_brand", "BMW").putExtra("set_value_vehicle_model", "Sport Coupe");
        return Robolectric.buildActivity(GameRenderingFrame.class, intent).setup();
    }

    private static SceneViewer viewer(Activity frame) {
        // The scene viewer is the first child of the frame's container.
        return (SceneViewer) ((ViewGroup) frame.findViewById(R.id.game_rendering_frame_container)).getChildAt(0);
    }

    /** Runs the renderer's surface callbacks, which load shaders, textures, HUD and font; GL draws nothing here. */
    private static SceneRenderer createSurface(SceneViewer viewer) throws ReflectiveOperationException {
        // The renderer is a private field of SceneViewer, so it is read through reflection.
        Field field = SceneViewer.class.getDeclaredField("renderer");
        field.setAccessible(true);
        SceneRenderer renderer = (SceneRenderer) field.get(viewer);
        renderer.onSurfaceCreated(GL, null);
        // The surface is sized to the viewer's current width and height.
        renderer.onSurfaceChanged(GL, viewer.getWidth(), viewer.getHeight());
        return renderer;
    }

    /** After the countdown and the delay, taps gear up, then drags the accelerator to full and holds it. */
    private static void drive(SceneViewer viewer, long delay) throws InterruptedException {
        ShadowLooper.idleMainLooper(); // layout pass: the viewer learns its size
        boolean frozen = false;
        long end = System.currentTimeMillis() + 10000;
        // Loops until Control has been seen frozen and then reports not frozen, that is, until the
        // countdown has begun and ended, or until 10 s have passed.
        while (!(frozen && !Control.onFreeze()) && System.currentTimeMillis() < end) {
            frozen |= Control.onFreeze();
            Thread.sleep(20);
        }
        Thread.sleep(delay);
        // {action, x %, y % from the bottom}: SPEED_INCREASE, then ACCELERATOR.
        float[][] touches = {{MotionEvent.ACTION_DOWN, 84, 18}, {MotionEvent.ACTION_UP, 84, 18},
                {MotionEvent.ACTION_DOWN, 95, 30}, {MotionEvent.ACTION_MOVE, 95, 100}};
        for (float[] touch : touches) {
            long now = SystemClock.uptimeMillis();
            // x is the width times the percent divided by 100, and y is measured from the bottom.
            // On a view 1000 px tall, 18 % gives y = 1000 × 82 / 100 = 820, and the final move to
            // 100 % lands on y = 0, the top edge.
            MotionEvent event = MotionEvent.obtain(now, now, (int) touch[0], viewer.getWidth() * touch[1] / 100,
                    viewer.getHeight() * (100 - touch[2]) / 100, 0);
            viewer.dispatchTouchEvent(event);
            // Each obtained event is recycled once it has been dispatched.
            event.recycle();
        }
    }

    private static ShadowActivity.IntentForResult awaitFinishScreen(Activity frame) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Peeks, so the intent stays queued, and sleeps 50 ms between looper passes for up to 30
        // s.
        while (shadowOf(frame).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Taking the intent off the queue lets the next call wait for the next finish screen; the
        // result is null if none came in time.
        return shadowOf(frame).getNextStartedActivityForResult();
    }
}
