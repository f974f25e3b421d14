/*
 * Robolectric tests of the race car's drivetrain. setUp starts MainFrame, loads the straight level
 * with the BMW Sport Coupe, initialises Physics and the controls, starts the engine and pushes
 * full throttle, so each test begins with the same car under load.
 */
package com.jalrero.race2d.core.model.vehicle;

import static org.junit.Assert.assertEquals;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.control.Control;
import com.jalrero.race2d.core.game.Game;
import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.physics.Physics;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrivetrainTest {

    private Vehicle car;

    /** The car of the race job, loaded as the race screen loads it, standing in first gear. */
    @Before
    public void setUp() {
        Robolectric.setupActivity(MainFrame.class);
        Game game = new Game(Player.instance(), Session.contentManager(), GameMode.SINGLE);
        game.load("straight", Brand.fromName("BMW"), "Sport Coupe");
        car = game.getPlayerVehicle();
        Physics.init(125, game, () -> { });
        Control.freeze(false);
        car.startEngine();
        Control.push(Action.SPEED_INCREASE, 1);
    }

    @Test
    public void allWheelDriveSplitsTheEngineTorqueOverBothAxles() {
        car.computeLoad();
        // Magnitude of the total force with only the rear axle driven, kept as the reference
        // value.
        float rearDriven = (float) Math.hypot(car.load.forceX, car.load.forceY);
        // A front differential of 4.1 x 1 makes the front axle driven too. The total force must
        // then stay within 0.01% of the rear-only value (rearDriven * 1e-4), so the torque is
        // split between the axles, not doubled.
        car.chassis.front.setDifferential(4.1f, 1f);
        car.computeLoad();
        assertEquals(rearDriven, (float) Math.hypot(car.load.forceX, car.load.forceY), rearDriven * 1e-4f);
    }

    @Test
    public void fullPedalBeyondTheGraphUsesItsLastTorqueAndPowerCountsTheLastSample() {
        // Every graph sample is 100 Nm, so full pedal must give 100 Nm. With equal torque, power
        // rises with rpm, so the maximum is at the last sample, 1000 rpm, and dividing by 1000
        // turns watts into kW.
        Engine engine = new Engine.Builder().withTorqueGraph(new float[]{500, 750, 1000}, new float[]{100, 100, 100})
                .withIdleRpm(600).withMaxRpm(3000).withIdleTorqueRatio(0.125f).build();
        engine.setVehicle(car);
        engine.start();
        engine.pushAcceleration(1f);
        assertEquals(100f, engine.torqueNm(), 1e-3f);
        assertEquals(engine.powerWattAtRpm(1000) / 1000, engine.maxPowerKWatt(), 1e-3f);
    }
}
