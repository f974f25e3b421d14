/*
 * A plain JUnit test of GearBox construction: a zero forward ratio throws with a fixed message,
 * while {-3.5, 3.7, 2.1} is accepted and counts two speeds, because index 0 is the reverse ratio.
 */
package com.jalrero.race2d.core.model.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class GearBoxTest {

    @Test
    public void zeroForwardRatioIsRefusedAndAValidGearboxAccepted() {
        RuntimeException refused = assertThrows(RuntimeException.class, () -> new GearBox(new float[]{-3.5f, 3.7f, 0f}));
        assertEquals("Gearbox ratio can't be negative or zero.", refused.getMessage());
        assertEquals(2, new GearBox(new float[]{-3.5f, 3.7f, 2.1f}).numOfSpeeds());
    }
}
