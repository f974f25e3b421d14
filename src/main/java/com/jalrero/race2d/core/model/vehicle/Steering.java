package com.jalrero.race2d.core.model.vehicle;

import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.control.Control;
import com.jalrero.race2d.core.physics.Physics;

/**
 * Steering turns finger position into a steering wheel angle limited by a turning rate, then into
 * a wheel angle.
 */
public class Steering
{
  // Max steering wheel angle (radians) while steering lock turned out.
  // These angles (+/-) are used as boundaries when controller finger moves out of wheel circle zone.
  public final float maxSteeringWheelAngle;

  // Max Wheel angle (radiants) determines true wheel direction when steering wheel lock turned out.
  public final float maxWheelAngle;
  public float curSteeringWheelAngle;
  // [rad/s]
  public final float steeringOmega = 3f * (float)Math.PI;
  private final float ratio;

  private Steering(float maxSteeringWheelAngle, float maxWheelAngle) {
    //  TODO: make input parameter validation
    this.maxSteeringWheelAngle = maxSteeringWheelAngle;
    this.maxWheelAngle = maxWheelAngle;

    // Steering wheel angle over road wheel angle, e.g. 2*PI over PI/4 gives 8.
    ratio = maxSteeringWheelAngle / maxWheelAngle;
  }

  static class Builder {
    private float maxSteeringWheelAngle;   // [rad]
    private float maxWheelAngle;           // [rad]

    Builder withMaxSteeringWheelAngle(float rad) {
      if (rad < (float)Math.PI*0.25f || rad > 4*(float)Math.PI) {
        throw new RuntimeException("Steering wheel max angle out of boundaries (0.25PI .. 4.0PI).");
      }
      this.maxSteeringWheelAngle = rad;
      return this;
    }

    Builder withMaxWheelAngle(float rad) {
      // PI/6 .. PI/3
      if (rad < 0.5235988f || rad > 1.0471976f) {
        throw new RuntimeException("Wheel max angle out of boundaries (PI/6 .. PI/3)");
      }
      this.maxWheelAngle = rad;
      return this;
    }

    Steering build() {
      validate();
      return new Steering(maxSteeringWheelAngle,maxWheelAngle);
    }

    private void validate()
    {
      if (maxSteeringWheelAngle == 0) {
        throw new RuntimeException("Steering wheel max angle not defined.");
      }

      if (maxWheelAngle == 0) {
        throw new RuntimeException("Wheel max angle not defined.");
      }
    }
  }

  /**
   * Input value in range 0..1, indicating finger controller position on touch screen
   * @param pos input position
   */
  void pushSteeringWheel(float pos) {
    // Out-of-range or NaN input is ignored and the last angle is kept.
    if (!(pos >= 0 && pos <= 1)) return;
    // pos 0 maps to +max, 0.5 to centre and 1 to -max.
    float targetAngle = -(2*pos - 1)*maxSteeringWheelAngle;
    float delta = targetAngle - curSteeringWheelAngle;

    // Limits the change per physics step to the turning rate times the step length.
    float maxDeltaPerLoop = Physics.getInstance().coreStep()*steeringOmega;
    if(Math.abs(delta) > maxDeltaPerLoop) {
      curSteeringWheelAngle += maxDeltaPerLoop * Math.signum(delta);
    } else {
      curSteeringWheelAngle = targetAngle;
    }

    if(curSteeringWheelAngle < -maxSteeringWheelAngle) {
      curSteeringWheelAngle = -maxSteeringWheelAngle;
    } else if (curSteeringWheelAngle > maxSteeringWheelAngle) {
      curSteeringWheelAngle = maxSteeringWheelAngle;
    }

    float scaledWheelAngle = curSteeringWheelAngle / ratio;

    //  Wheel angle in range -maxWheelAngle..maxWheelAngle is mapped
    //  to range 0..1 used for drawing
    float a = scaledWheelAngle / (maxWheelAngle * 2);
    // Drawing value 0.5 is straight; wheel angles of +max and -max give 0 and 1.
    Control.push(Action.DATA__WHEEL_ANGLE, 0.5f - a);
  }

  float wheelAngle() {
    return curSteeringWheelAngle / ratio;
  }
}
