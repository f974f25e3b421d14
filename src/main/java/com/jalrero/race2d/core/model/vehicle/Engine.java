package com.jalrero.race2d.core.model.vehicle;

import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.control.Control;

import java.util.Arrays;

/**
 * Engine turns pedal position and crankshaft speed into torque and keeps a short rpm history to
 * steady the rpm gauge value.
 */
public class Engine
{
  //-----------------------------------------------------------------------
  //  Parameters to be set in config
  //-----------------------------------------------------------------------
  private final float idleRpm;     // Idle RPM     [rev/min]
  private final float maxRpm;      // Max RPM      [rev/min]
  private final float maxTorqueRpm;    // Revs corresponding to !Max! Engine torque [rev/min]

  private float idleTorqueRatio; // Ratio of torque at zero pedal pedal position (for example, 0.125 - 12.5%)
  //  Example of possible torque curve:
  //  .  .
  //  .    .
  //  .      .
  //  .        .
  //  -----------------> rpm
  //  0        maxrpm

  //-----------------------------------------------------------------------
  //  Torque graph values used for interpolation
  //-----------------------------------------------------------------------
  private final TorqueGraph graph;

  //-----------------------------------------------------------------------
  //  Other parameters
  //-----------------------------------------------------------------------
  private final float rangeRpm;
  /**
   * Last five clamped rpm values, newest at index 0, used to smooth the gauge reading.
   */
  private float[] rpms;

  //-----------------------------------------------------------------------
  //  Variables
  //-----------------------------------------------------------------------
  private float accel;
  private float rpm;
  private Vehicle vehicle;

  public static class Builder {
    private float idleRpm;
    private float maxRpm;
    /**
     * Stays 3200 unless withMaxTorqueRpm is called; the value is stored but not read.
     */
    private float maxTorqueRpm = 3200f;
    private TorqueGraph graph;
    private float idleTorqueRatio;

    /**
     * @param torque [N*m]
     * @param rpm [rev/min]
     */
    public Builder withTorqueGraph(float []rpm, float []torque) {
      // Throws at once if the arrays break the graph rules, so a bad graph never reaches build().
      this.graph = TorqueGraph.buildGraph(rpm,torque);
      return this;
    }



    public Builder withIdleRpm(float rpm){
      if (rpm <= 0) {
        throw new RuntimeException("Bad value for engine idle rpm.");
      }
      this.idleRpm = rpm;
      return this;
    }

    public Builder withMaxRpm(float rpm) {
      // Compared against whatever idle rpm is set so far, so withIdleRpm must be called first;
      // called before it, any positive value passes.
      if (rpm <= idleRpm) {
        throw new RuntimeException("Bad value for engine max rpm.");
      }

      this.maxRpm = rpm;
      return this;
    }

    public Builder withMaxTorqueRpm(float rpm) {
      // TODO: check rpm is in correct bounds
      this.maxTorqueRpm = rpm;
      return this;
    }

    public Builder withIdleTorqueRatio(float ratio) {
      // The open range (0, 1) keeps some torque at zero pedal while full pedal still gives full
      // graph torque.
      if (ratio <= 0 || ratio >= 1) {
        throw new RuntimeException("Bad value for Engine idle torque ratio");
      }
      this.idleTorqueRatio = ratio;
      return this;
    }

    public Engine build() {
      validate();
      return new Engine(this);
    }

    private void validate() {
      if (graph == null ) {
        throw new RuntimeException("Engine rpm-torque characteristics are not defined");
      }
      // Zero means the setter was never called, since withIdleRpm rejects zero and negatives.
      if (idleRpm == 0) {
        throw new RuntimeException("Engine Idle RPM is not defined");
      }
      if (maxRpm == 0) {
        throw new RuntimeException("Engine Max RPM is not defined");
      }
      if (idleTorqueRatio == 0) {
        throw new RuntimeException("Engine Idle torque ratio is not defined.");
      }
    }
  }

  private Engine(Builder b) {
    idleRpm = b.idleRpm;
    maxRpm = b.maxRpm;
    maxTorqueRpm = b.maxTorqueRpm;
    idleTorqueRatio = b.idleTorqueRatio;
    graph = b.graph;     // TODO: consider making isolated copy

    // Span used to map pedal 0..1 onto idle..max rpm, e.g. idle 800 and max 6000 give 5200.
    rangeRpm = maxRpm - idleRpm;
    rpms = new float[5];
    Arrays.fill(rpms, idleRpm);
  }

  void setVehicle(Vehicle vehicle) {
    this.vehicle = vehicle;
  }
  
  public void start() {
    // The engine restarts at idle with the pedal released, so torqueNm sees a target equal to the
    // current rpm.
    rpm = idleRpm;
    accel = 0;
  }

  public float maxPowerKWatt() {
    return graph.maxPowerWatt / 1000;
  }

  public float maxPowerHp() {
    // 1.34102 hp per kW, e.g. 100 kW gives about 134 hp.
    return maxPowerKWatt() * 1.34102f;
  }

  public float powerWattAtRpm(float rpm) {
    return graph.powerWattAt(rpm);
  }

  /*** @return  torque in Nm (newton-meters)  */
  float torqueNm()
  {
    // Below the target rpm the engine returns a small negative torque proportional to the
    // overshoot, e.g. 500 rpm over gives -5 N*m.
    final float rpmControlStiffness = 0.01f;
    float retVal = 0.f;
    // Pedal sets a target rpm, e.g. idle 800, range 5200 and pedal 0.5 give 3400 rpm.
    float targetRpm = idleRpm + accel * rangeRpm;
    if (targetRpm >= rpm) {
        int speed = (int) Control.get(Action.SPEED);

        // Gear 1 or reverse only; the launch handling below applies to these two gears.
        if(speed == 1 || speed == -1) {

          // Отсекаю нагрузку двигателя на низких оборотах при начале движения, чтобы не "задушить" двигатель
          float graphTorque = (this.rpm < 2000 && targetRpm > 2000) ? graph.torqueNmAt(Math.min(targetRpm, graph.maxRpm())) : graph.torqueNmAt(this.rpm);
          // Torque blends from idleTorqueRatio at zero pedal up to full graph torque at full
          // pedal, e.g. ratio 0.125 and pedal 0.5 give 56.25% of graph torque.
          float pedalTorque = (idleTorqueRatio + (1f - idleTorqueRatio) * accel) * graphTorque;

          // Torque is scaled down by the share of max power already spent on accelerating the vehicle
          float Pair = vehicle.mass()*vehicle.accel()*0.9f*vehicle.speedMps();
          // If Pair exceeds maxPowerWatt the factor turns negative and so does the torque.
          retVal = pedalTorque*((graph.maxPowerWatt-Pair)/graph.maxPowerWatt);
        } else {
        retVal = (idleTorqueRatio + (1f - idleTorqueRatio) * accel) * graph.torqueNmAt(this.rpm);
      }
    } else {
      retVal =  - rpmControlStiffness*(rpm - targetRpm);
    }

    // Braking below 2000 rpm moves the selected gear one step toward neutral to keep the engine
    // running.
    if (Control.onBrake() && rpm < 2000) {
      if (Control.get(Action.SPEED) > 0) {
        Control.push(Action.SPEED_DECREASE, 1);
      } else if (Control.get(Action.SPEED) < 0) {
        Control.push(Action.SPEED_INCREASE, 1);
      }
    }

    return retVal;
  }

  /**
   *
   * @param omega - rotational speed (omega) of engine
   * @return  engine power in Watt
   */
  public float powerWattAtOmega(float omega)
  {
    // rad/s to rev/min: multiply by 60 and divide by 2*PI, e.g. 100 rad/s is about 955 rpm.
    float rpm = 60 * omega / (2 * (float)Math.PI);
    return graph.powerWattAt(rpm);
  }

  void pushAcceleration(float accel) {
    this.accel = accel;
  }

  void pushOmega(float omega) {
    float rpm = omega * 30f / (float)Math.PI;
    // Rpm never drops below idle, whatever the wheel speed.
    rpm = (rpm > idleRpm) ? rpm : idleRpm;
    // check constraints rpm <= maxRpm
    this.rpm = rpm;
    // Clamped to the last graph point so torqueNmAt never sees rpm above its range.
    this.rpm = Math.min(this.rpm, graph.maxRpm());
    float drawableRpm = pushRpmToHistory();
    // Gauge value normalised so idle maps to 0 and maxRpm to 1.
    Control.push(Action.DATA__ENGINE_RPM, (drawableRpm - idleRpm)/rangeRpm);
  }

  private float pushRpmToHistory() {
    float drawableRpm = rpm;
    // Shifts history one slot toward the end and drops the oldest value.
    System.arraycopy(rpms,0,rpms,1,rpms.length-1);
    rpms[0] = rpm;
    float min = maxRpm;
    float max = idleRpm;
    for(float historyRpm : rpms) {
      min = (historyRpm < min) ? historyRpm : min;
      max = (historyRpm > max) ? historyRpm : max;
    }
    // The jitter allowed grows with the gear ratio, e.g. ratio 3 allows 79.2 rpm.
    float threshold = vehicle.gearBox.ratio() * 26.4f;
    // While the history holds only idle values the raw rpm is shown.
    if (max == idleRpm) {
      return rpm;
    } else if (max - min > threshold) {
      // A spread wider than the threshold is shown as the midpoint of min and max, damping gauge
      // flicker.
      drawableRpm = (max + min) * 0.5f;
    }
    return drawableRpm;
  }

  /**
   * Piecewise linear torque curve sampled on a fixed grid starting at RPM_START with steps of
   * RPM_STEP.
   */
  public static class TorqueGraph
  {
    public static final float RPM_START = 500f;
    public static final float RPM_STEP = 250f;
    private float[] rpm;
    private float[] torque;
    private float maxPowerWatt;
    public float maxRpm() {
      return rpm[rpm.length-1];
    }

    private TorqueGraph(float[] rpm, float []torque)
    {
      this.rpm = rpm;
      this.torque = torque;
    }

    /**
     *
     * @param rpm (revolutions per minute) - Engine speed
     * @return [Newton-meter] - Engine torque
     */
    public float torqueNmAt(float rpm)
    {
      // Below 500 rpm or above the last sample this throws, so callers must keep rpm inside the
      // graph.
      if(rpm < RPM_START || rpm > maxRpm()) {
        throw new RuntimeException("RPM value is out of range. Can't compute torque.");
      }
      // line equation: (x - x0)/(x1 - x0) = (y - y0)/(y1 - y0);
      // y equals y0 + (y1 - y0)/(x1 - x0)*(x - x0);
      int k = (int)( (rpm - RPM_START) / RPM_STEP );
      if (k >= this.rpm.length - 1) {
        // At exactly the last rpm, k would point at the final sample; stepping back one keeps k+1
        // in bounds.
        k = this.rpm.length - 2;
      }
      return this.torque[k] + (this.torque[k+1] - this.torque[k])/(this.rpm[k+1] - this.rpm[k]) * (rpm - this.rpm[k]);
    }

    public float powerWattAt(float rpm)
    {
      // PI*rpm/30 is rpm converted to rad/s, so power is omega times torque.
      float omega = (float)Math.PI * rpm / 30;
      return omega * torqueNmAt(rpm);
    }

    static TorqueGraph buildGraph(float []rpm, float []torque)
    {
      return new TorqueGraph(rpm, torque).validate();
    }

    private TorqueGraph validate()
    {
      // rpm graph should start from RPM_START rpm
      if(Math.abs(this.rpm[0] - RPM_START) > 0.00001f) {
        throw new RuntimeException(String.format("RPM graph should start from %.1f rpm.", RPM_START));
      }

      // rpm graph and torque graph vectors should have the same length
      if(this.rpm.length != torque.length) {
        throw new RuntimeException("Bad inputs for RPM graph: vectors have different length.");
      }

      // rpm step should be constant across the graph
      for(int k = 0; k < this.rpm.length - 1; k++) {
        // The fixed step lets torqueNmAt find the segment by division instead of searching.
        if( Math.abs( (this.rpm[k+1] - this.rpm[k]) - RPM_STEP) > 0.00001f) {
          throw new RuntimeException(String.format("RPM graph should be created with rpm step %.1f", RPM_STEP));
        }
        // torque is always non-negative
        if(torque[k] < 0) {
          throw new RuntimeException("RPM graph torque can't be negative.");
        }

        // calculate max power
        float power = powerWattAt(this.rpm[k]);
        // The last sample's torque sign is never checked here; its power is taken below.
        maxPowerWatt = Math.max(maxPowerWatt, power);

      }
      maxPowerWatt = Math.max(maxPowerWatt, powerWattAt(this.rpm[this.rpm.length - 1]));

      return this;
    }
  }
}
