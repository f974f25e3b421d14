/*
 * Shared physical constants in SI units, plus a float value of pi.
 */
package com.jalrero.race2d.core.physics;

public class Constants {
    public static final float AIR_DENSITY = 1.2f;
    public static final float GRAVITY_ACCEL = 9.81f;
    public static final float PI = 3.1415927f;
}
