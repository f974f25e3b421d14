/*
 * Names every control input and read-back value that Control stores as a float.
 */
package com.jalrero.race2d.core.control;

public enum Action {

	ACCELERATE, BRAKE, HAND_BRAKE, STEERING, SPEED, SPEED_INCREASE, SPEED_DECREASE,

	DATA__WHEEL_ANGLE, DATA__ENGINE_RPM, DATA__VELOCITY
	
}
