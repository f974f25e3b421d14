/*
 * Places the loaded car partly inside the straight level's side wall, runs
 * Collision.computeCollision once against every solid, and checks that the car is pushed out. Its
 * velocity into the wall must be removed while its speed along the wall is kept.
 */
package com.jalrero.race2d.core.physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrero.race2d.MainFrame;
import com.jalrero.race2d.core.game.Game;
import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.model.Entity;
import com.jalrero.race2d.core.model.GlDrawable;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.model.vehicle.Vehicle;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.core.vehicles.Brand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollisionTest {

    @Test
    public void carDrivenIntoTheSideWallIsPushedOutAndSlidesAlongIt() {
        Robolectric.setupActivity(MainFrame.class);
        Game game = new Game(Player.instance(), Session.contentManager(), GameMode.SINGLE);
        game.load("straight", Brand.BMW, "Sport Coupe");
        Vehicle car = game.getPlayerVehicle();
        Position position = car.position();
        // The side wall's face is at y = 5; the car is 1.68 m wide, so its left side sits 0.34 m inside.
        position.x = 10f;
        position.y = 4.5f;
        position.alpha = 0f;
        position.vx = 10f;
        position.vy = 2f;

        for (GlDrawable solid : game.getLevel().getSolids()) {
            Collision.computeCollision(car, (Entity) solid);
        }

        // Half the car's width is 0.84 m, so y must be at most 5 - 0.84 = 4.16 for the car's side
        // to clear the wall face.
        assertTrue("pushed out of the wall, not into it: y = " + position.y, position.y <= 5f - 0.84f);
        // vy = 2 pointed into the wall and must be cancelled, while vx = 10 runs along the wall
        // and must stay unchanged within 1e-4.
        assertEquals(0f, position.vy, 1e-4f);
        assertEquals(10f, position.vx, 1e-4f);
    }
}
