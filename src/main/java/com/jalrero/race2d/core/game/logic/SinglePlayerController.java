/*
 * Runs a single-player race. start spawns a thread that freezes input, shows a countdown and a GO
 * label, then hands the timer, speedometer, gear and drift displays to the listener and starts a
 * timer thread. That thread pushes the current time, minus all paused time, to the timer panel
 * every 20 ms. pause stops the timer thread and freezes the shown time, resume adds the paused
 * span to totalPauseTime and starts a new thread, and finish stops everything and returns the race
 * time. startTime, totalPauseTime and onTimerDemand are shared across these threads.
 */
package com.jalrero.race2d.core.game.logic;

import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.control.Control;
import com.jalrero.race2d.core.game.Game;

public class SinglePlayerController implements Controller {

    private TimerPanel timerPanel;
    private Speedometer speedometer;
    private GearSpeedIndicator gearSpeedIndicator;
    private DriftEvent driftIndicator;

    private Thread timerThread;
    /**
     * Loop flag for TimerThread; clearing it ends the loop after the current sleep.
     */
    private volatile boolean onTimerDemand;

    private boolean gameStarted, gameFinished;

    private long startTime;
    private long pauseTime;
    /**
     * Sum of all paused spans in nanoseconds, taken off every time sent to the panel and off the
     * finish time.
     */
    private long totalPauseTime;
    private int startDelayMsec;

    private GameEventListener gameEventListener;

    @Override
    public void init(Game game, int startCountdownSeconds) {

        startDelayMsec = startCountdownSeconds * 1000;
        // Replaces any listener that is already subscribed, so subscribe must come after init;
        // events emitted before then are dropped.
        gameEventListener = new EmptyEventListener();
    }

    @Override
    public void start() {
        // Arguments are color, x and y in percent of the view, and size in dip, as TextEvent uses
        // them.
        timerPanel = new TimerPanel(0xFFFFFFFF, 50f, 90f, 18f);
        // Created now but started only after the countdown, so a pause during the countdown finds
        // it not alive and does nothing, and the resume that follows finds it set and does nothing.
        timerThread = new TimerThread();
        speedometer = new Speedometer(0xFFDCDA2C, 14f, 90f, 18f);
        gearSpeedIndicator = new GearSpeedIndicator(0xFF00FFFF, 81f, 30f, 22f);
        driftIndicator = new DriftEvent(0xFFDC3805, 86f, 90f, 22f);
        new Thread(() -> {
            Control.freeze(true);
            try {
                // One second of wait before the first number appears.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // One label per second, counting down, so a 3-second countdown emits 3, 2, 1.
            for (int sec = startDelayMsec / 1000; sec > 0; sec--) {
                try {
                    emitStartCountDownLabel(sec);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Control.freeze(false);
            VanishingLabel vanishingLabel = new VanishingLabel("GO!", 0xFF00FF00, 50f, 50f, 24f, 1);
            gameEventListener.process(vanishingLabel);
            // The panel gets the start time before the timer thread starts, so its first push is
            // measured from this moment.
            startTime = System.nanoTime();
            timerPanel.setStartTimeNanoSeconds(startTime);
            gameEventListener.process(timerPanel);
            gameEventListener.process(speedometer);
            gameEventListener.process(gearSpeedIndicator);
            gameEventListener.process(driftIndicator);
            // Set before the timer thread starts, so resume is allowed from here on.
            gameStarted = true;
            onTimerDemand = true;
            timerThread.start();
        }).start();
    }

    private void emitStartCountDownLabel(int sec) {
        VanishingLabel vanishingLabel =
                new VanishingLabel(Integer.toString(sec), 0xFFFF0000, 50f, 50f, 30f, .9f);
        gameEventListener.process(vanishingLabel);
    }

    @Override
    public void pause() {
        if (!gameFinished) {
            pauseTime = System.nanoTime();
            // Freezes the panel at the moment of pausing, with earlier pauses already taken out.
            pauseTimer(pauseTime - totalPauseTime);
        }
    }

    @Override
    public void resume() {
        // Only a pause that stopped the timer, and so cleared it, is taken back.
        if (gameStarted && !gameFinished && timerThread == null) {
            long now = System.nanoTime();
            // Example: paused at 10 s and resumed at 14 s adds 4 s, so every later time shifts
            // back by 4 s.
            totalPauseTime += now - pauseTime;
            // A finished Thread cannot be started again, so a new one is made.
            timerThread = new TimerThread();
            onTimerDemand = true;
            timerThread.start();
        }
    }

    @Override
    public long finish() {
        // Example: start at 1 s, 2 s paused in total and finish at 15 s give a finishTime of 13 s
        // and a race time of 12 s, all in nanoseconds.
        long finishTime = System.nanoTime() - totalPauseTime;
        pauseTimer(finishTime);
        // Applies full brake before freezing input.
        Control.push(Action.BRAKE, 1f);
        Control.freeze(true);
        gameFinished = true;
        return finishTime - startTime;
    }

    @Override
    public void cleanUp() {
        // Needs start to have run, since the four displays are created there.
        timerPanel.releaseBufferObjects();
        speedometer.releaseBufferObjects();
        gearSpeedIndicator.releaseBufferObjects();
        driftIndicator.releaseBufferObjects();
    }

    @Override
    public void subscribe(GameEventListener gameEventListener) {
        this.gameEventListener = gameEventListener;
    }

    private void pauseTimer(long finishPauseTime) {
        if (timerThread != null && timerThread.isAlive()) {
            // Clearing the flag and joining make sure the thread's last push happens before the
            // frozen value below, which it would otherwise overwrite.
            onTimerDemand = false;
            try {
                timerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timerThread = null;
            timerPanel.pushTimeNanoSeconds(finishPauseTime);
        }
    }

    private class TimerThread extends Thread {
        @Override
        public void run() {
            while (onTimerDemand) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timerPanel.pushTimeNanoSeconds(System.nanoTime() - totalPauseTime);
            }
        }
    }

    /**
     * Default listener that drops every event until a real one is subscribed.
     */
    private static class EmptyEventListener implements GameEventListener {
        @Override
        public void process(Event event) {
        }
    }
}
