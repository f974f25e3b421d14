/*
 * Drives the player vehicle's simulation on a background thread held by a singleton. init must run
 * first; it stores the game and render listener and derives the step length from stepsPerSecond.
 * Each loop step runs the finish check (single mode only), the force load,
 * collisions against level solids and then integration. It requests a render every second step and
 * sleeps out the rest of the step. Finally it sets coreStep to the measured step time.
 */
package com.jalrero.race2d.core.physics;

import com.jalrero.race2d.core.game.Game;
import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.level.Level;
import com.jalrero.race2d.core.model.Entity;
import com.jalrero.race2d.core.model.GlDrawable;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.model.Solid;
import com.jalrero.race2d.core.model.vehicle.Vehicle;

public class Physics {

    private static Physics instance = new Physics();

    private Game game;
    private Thread coreThread;
    /**
     * The loop runs while this is true; iterate() sets it before starting the thread and stop()
     * clears it.
     */
    private volatile boolean onDemand;

    private int coreStepMsec;
    /**
     * Seeded by init, then replaced after every loop step with the measured duration.
     */
    private float coreStep; //float point value in seconds

    private OnRenderRequestListener onRenderRequestListener;
    /**
     * Steps since the last render request, wrapped back to 0 at 2.
     */
    private int timesSkipped;

    private Physics() {
    }

    public static void init(int stepsPerSecond, Game game, OnRenderRequestListener onRenderRequestListener) {
        Physics instance = Physics.getInstance();
        instance.game = game;
        instance.onRenderRequestListener = onRenderRequestListener;
        // For example, stepsPerSecond 60 gives 1000/60 = 16.67, truncated to 16 ms, so coreStep
        // starts at 0.016 s.
        instance.coreStepMsec = (int) (1000d / stepsPerSecond);
        instance.coreStep = instance.coreStepMsec / 1000f;
    }

    public static Physics getInstance() {
        return instance;
    }

    /**
     * Throws if init was never called, and does nothing while a previous loop thread is still
     * alive, so only one loop runs.
     */
    public void iterate() {
        if (game == null) {
            throw new RuntimeException("ERROR: Physical Core not initialized. Invoke \"init()\" before iterating.");
        }
        if (coreThread != null && coreThread.isAlive()) {
            return;
        }
        coreThread = new CoreThread();
        onDemand = true;
        coreThread.start();
    }

    public void stop() {
        // Only clears the flag; the thread ends after finishing its current step and sleep.
        onDemand = false;
    }

    public float coreStep() {
        return coreStep;
    }

    private void computePhysics() {
        if (game.mode() == GameMode.SINGLE)
            computeFinishTrigger();

        // Order matters: the load computed here feeds integration, and collisions adjust position
        // and velocity before integration uses them.
        computeForces();
        computeCollisions();
        computePositions();
    }

    private void computeForces() {
        game.getPlayerVehicle().computeLoad();
    }

    private void computeCollisions() {
        Vehicle vehicle = game.getPlayerVehicle();

        Level level = game.getLevel();
        GlDrawable[] levelSolids = level.getSolids();
        int[] collisionMask = level.collisionMask(vehicle);
        for (int m = 0; m < levelSolids.length; m++) {
            Entity solid = (Entity) levelSolids[m];
            int collisionLayerId = solid.getLayerId();
            // The mask is indexed in step with the solids array; only entries marked 1 whose layer
            // id is 0 to 4 are collided.
            if (collisionMask[m] == 1 && collisionLayerId >= 0 && collisionLayerId < 5) {
                Collision.computeCollision(vehicle, solid);
            }
        }
    }

    private void computeFinishTrigger() {
        Vehicle vehicle = game.getPlayerVehicle();
        Solid[] finishTriggers = game.getLevel().getFinishTriggers();
        for (Solid finish : finishTriggers) {
            if (Collision.onFinishTrigger(vehicle, finish)) {
                game.triggerFinish();
                // Stopping at the first hit means triggerFinish fires at most once per step.
                break;
            }
        }
    }

    private void computePositions() {
        Vehicle vehicle = game.getPlayerVehicle();
        Position position = vehicle.position();
        float mass = vehicle.mass();

        // Each position is advanced with the old velocity before that velocity takes force divided
        // by mass; the angle and omega follow the same pattern, with torque divided by Irho.
        position.x += coreStep * position.vx;
        position.vx += coreStep / mass * vehicle.load.forceX;
        position.y += coreStep * position.vy;
        position.vy += coreStep / mass * vehicle.load.forceY;

        position.alpha += coreStep * position.omega;
        float J = vehicle.Irho();
        position.omega += coreStep / J * vehicle.load.torque;
    }

    private class CoreThread extends Thread {
        @Override
        public void run() {
            System.out.println("Physical engine started.");
            // For example, a 16 ms step gives 16,000,000 ns.
            int nanoStep = coreStepMsec * 1000000;
            while (onDemand) {
                long timeComputationStart = System.nanoTime();

                computePhysics();
                timesSkipped++;
                if (timesSkipped == 2) {
                    onRenderRequestListener.render();
                    timesSkipped = 0;
                }

                int nanosSpent = (int) (System.nanoTime() - timeComputationStart);

                int computeDelta = nanoStep - nanosSpent;

                if (computeDelta > 0) {
                    // Splits the slack into milliseconds and leftover nanoseconds for sleep, e.g.
                    // 12,345,678 ns gives 12 and 345,678.
                    int millis = computeDelta / 1000000;
                    int nanosRemainder = computeDelta - millis * 1000000;
                    try {
                        sleep(millis, nanosRemainder);
                    } catch (InterruptedException e) {
                        System.out.println("Physical engine thread is interrupted...");
                        break;
                    }
                }

                // After an overrun nothing is slept, so the step counts only the compute time.
                computeDelta = computeDelta <= 0 ? 0 : computeDelta;
                int overallNanos = nanosSpent + computeDelta;

                // The next step integrates over the real elapsed time, e.g. 16,000,000 ns becomes
                // 0.016 s.
                coreStep = (float) ((double) overallNanos / 1000000000);
            }
            System.out.println("Physical engine stopped.");
            // Clearing the reference lets iterate() start a fresh thread.
            coreThread = null;
        }

    }
}
