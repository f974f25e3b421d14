package com.jalrero.race2d.core.model.vehicle;

import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.control.Control;

/**
 * GearBox holds the ratios and the selected gear: -1 reverse, 0 neutral, 1..n forward.
 */
public class GearBox
{
  // Gearbox ratios
  private float []ratios;  // ratios[0] is the reverse speed ratio (negative),
                           // ratios[1..n] are forward speeds 1, 2, 3.. n
                           // neutral (speed 0) has no entry
  float mass;
  /**
   * The constructor sets mass and Irho to 120 until withInertia overrides them.
   */
  float Irho;
  private int speed;
  private Vehicle vehicle;

  public GearBox(float []ratios)
  {
    if( (ratios == null) || (ratios.length < 2) ) {
      throw new RuntimeException("Gearbox should have at least 2 speeds: forward and reverse.");
    }
    if(ratios[0] >= 0) {
      throw new RuntimeException("Gearbox first ratio should be negative (reverse speed)");
    }
    for(int i = 1; i < ratios.length; i++) {
      if(ratios[i] <= 0) {
        throw new RuntimeException("Gearbox ratio can't be negative or zero.");
      }
    }
    this.ratios = ratios;
    // TODO: задать массу и момент инерции коробки передач. Сейчас это просто заглушка
    this.mass = 120;
    this.Irho = 120;
  }

  void setVehicle(Vehicle vehicle) {
    this.vehicle = vehicle;
  }

  void setNeutral() {
    speed = 0;
  }

  void pushSpeed(float speed) {
    // Fractions are truncated toward zero, e.g. 2.7 selects gear 2.
    this.speed = (int)speed;
    if (this.speed < -1) {
      this.speed = -1;
      // Out-of-range requests are clamped and the clamped gear is written back to the control.
      Control.push(Action.SPEED, -1);
    } else if (this.speed > ratios.length - 1) {
      this.speed = ratios.length - 1;
      Control.push(Action.SPEED, this.speed);
    }
  }

  public GearBox withInertia(float mass, float Irho) {
    this.mass = mass;
    this.Irho = Irho;
    return this;
  }

  // Number of positive gearbox speed, excluding reverse speed
  int numOfSpeeds() {
    return ratios.length - 1;
  }

  public float ratio()
  {
    if (speed == -1) {
      return ratios[0];
    } else if (speed == 0) {
      // Neutral has no ratios entry, so the ratio is zero.
      return 0;
    } else {
      return ratios[speed];
    }
  }
}
