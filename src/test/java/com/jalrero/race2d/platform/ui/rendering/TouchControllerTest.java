/*
 * Feeds synthetic MotionEvents into a TouchController under Robolectric and checks what it writes
 * into the static Control state. Steering tracks the finger. A touch in the brake spot holds BRAKE
 * at 1 and cuts ACCELERATE until the finger lifts or the gesture is cancelled.
 */
package com.jalrero.race2d.platform.ui.rendering;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.control.Control;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchControllerTest {

    private final TouchController controller = new TouchController();

    @After
    public void tearDown() {
        // Control's values outlive each test, so steering and throttle go back to 0 here;
        // otherwise the next test would start from these values.
        Control.push(Action.STEERING, 0f);
        Control.push(Action.ACCELERATE, 0f);
    }

    @Test
    public void steeringFollowsTheFingerAndBrakeHoldsUntilReleasedAndCutsThrottle() {
        Control.freeze(false);
        controller.setWindowSize(1000, 1000);
        // Screen y grows downwards; the HUD counts from the bottom.
        touch(MotionEvent.ACTION_DOWN, 250, 950);
        // x 250 on the 1000-wide window gives 0.5, and the move to x 450 must reach 1, so steering
        // follows the move as well as the touch-down.
        assertEquals(0.5f, Control.get(Action.STEERING), 1e-4f);
        touch(MotionEvent.ACTION_MOVE, 450, 950);
        assertEquals(1f, Control.get(Action.STEERING), 1e-4f);
        touch(MotionEvent.ACTION_UP, 450, 950);

        // Throttle is set first so the brake touch can be seen to drop it to 0.
        Control.push(Action.ACCELERATE, 1f);
        touch(MotionEvent.ACTION_DOWN, 720, 950);
        assertEquals(1f, Control.get(Action.BRAKE), 0f);
        assertEquals(0f, Control.get(Action.ACCELERATE), 0f);
        touch(MotionEvent.ACTION_UP, 720, 950);
        assertEquals(0f, Control.get(Action.BRAKE), 0f);
    }

    @Test
    public void aGestureCancelledByTheSystemReleasesTheHeldBrake() {
        Control.freeze(false);
        controller.setWindowSize(1000, 1000);
        touch(MotionEvent.ACTION_DOWN, 720, 950);
        assertEquals(1f, Control.get(Action.BRAKE), 0f);
        touch(MotionEvent.ACTION_CANCEL, 720, 950);
        assertEquals(0f, Control.get(Action.BRAKE), 0f);
    }

    private void touch(int action, float x, float y) {
        // The event reaches onTouch with a null view and is recycled afterwards, which returns it
        // to Android's pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        controller.onTouch(null, event);
        event.recycle();
    }
}
