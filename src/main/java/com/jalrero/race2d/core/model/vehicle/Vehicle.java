package com.jalrero.race2d.core.model.vehicle;

import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.control.Control;
import com.jalrero.race2d.core.geometry.Shape;
import com.jalrero.race2d.core.model.Entity;
import com.jalrero.race2d.core.model.GlDrawable;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.physics.Constants;
import com.jalrero.race2d.core.physics.Physics;

import java.util.Arrays;
import java.util.List;

/**
 * Vehicle wires its chassis, engine and gearbox together and adds aerodynamic drag to the load on
 * each physics step.
 */
public class Vehicle extends Entity
{
  // TODO: untill the layer framework is implemented using
  // integer layerId. Later it should be changed to String id
  // and this string should be linked to z coordinate by equation
  private static final String ENTITY_ID = "vehicle";
  final Chassis chassis;
  final Engine engine;
  final GearBox gearBox;

  private final float Cd;
  private final List<GlDrawable> children;

  public static class Builder
  {
    private Shape shape;
    private Chassis chassis;
    private Engine engine;
    private GearBox gearBox;
    private float Cd = 1.3f;

    public Builder withModel(Shape shape) {
      if (shape.isEmpty()) {
        throw new RuntimeException("Model for vehicle contains no vertices.");
      }
      this.shape = shape;
      return this;
    }

    public Builder withChassis(Chassis chassis) {
      this.chassis = chassis;
      return this;
    }

    public Builder withEngine(Engine engine) {
      this.engine = engine;
      return this;
    }

    public Builder withGearBox(GearBox gearBox) {
      this.gearBox = gearBox;
      return this;
    }

    public Builder withDragCoefficient(float dragCoef) {
      this.Cd = dragCoef;
      return this;
    }

    /**
     *
     * @return vehicle built from validated parameters
     * @throws RuntimeException
     */
    public Vehicle build() {
      verifyParams();
      return new Vehicle(this);
    }

    private void verifyParams()
    {
      if (shape == null) {
        throw new RuntimeException("Model is not defined for vehicle.");
      }
      if (chassis == null) {
        throw new RuntimeException("Chassis is not defined for vehicle.");
      }
      if (engine == null) {
        throw new RuntimeException("Engine is not defined for vehicle.");
      }
      if (gearBox == null) {
        throw new RuntimeException("Gearbox is not defined for vehicle.");
      }
    }
  }

  private Vehicle(Builder b)
  {
    super(b.shape, false);
    setMass(1500);  // TODO: Это надо убрать отсюда
    setIrho(1500);  // TODO: это надо убрать отсюда

    this.chassis = b.chassis;
    // Each part gets a link back to this vehicle; Engine.torqueNm and pushRpmToHistory dereference
    // it.
    this.chassis.setVehicle(this);

    this.engine = b.engine;
    this.engine.setVehicle(this);

    this.gearBox = b.gearBox;
    this.gearBox.setVehicle(this);

    this.Cd = b.Cd;

    // Wheels are drawn as children of the vehicle.
    this.children = Arrays.asList(chassis.getWheels());

    setLayerId(6);     // FIXME: remove and replace with child layer id ownership
  }

  public void startEngine() {
    // Starting the engine puts the gearbox in neutral and resets every control input and gauge
    // value before setting the engine to idle.
    gearBox.setNeutral();
    Control.push(Action.BRAKE, 0);
    Control.push(Action.HAND_BRAKE, 0);
    Control.push(Action.ACCELERATE, 0);
    Control.push(Action.SPEED, 0);
    Control.push(Action.STEERING, 0.5f);
    Control.push(Action.DATA__WHEEL_ANGLE, 0.5f);
    Control.push(Action.DATA__ENGINE_RPM, 0f);
    Control.push(Action.DATA__VELOCITY, 0f);
    engine.start();
  }

  @Override
  public void computeLoad()
  {
    // Load is rebuilt from zero each step; inputs are read before the chassis, and drag is added
    // after it.
    load.reset();
    engine.pushAcceleration(Control.get(Action.ACCELERATE));
    gearBox.pushSpeed(Control.get(Action.SPEED));  // TODO: fix inconsistent method naming
    chassis.pushSteeringWheel(Control.get(Action.STEERING));
    chassis.pushBrakes(Control.get(Action.BRAKE), Control.get(Action.HAND_BRAKE));
    chassis.computeLoad();
    computeDragForce();
    // Runs last so vx_1 and vy_1 hold this step's velocity for the next acceleration estimate.
    updateVelocity();
  }

  private void computeDragForce()
  {
    Position p = position();
    float angle = (float)Math.atan2(p.vy, p.vx);
    // citation from Wikipedia...
    // A car pulling a trailer with both vehicles having good aerodynamic profiling might have a Cd of 0.4,
    // while an airplane may have a Cd as low as 0.04.
    // This value does not technically include surface area, which for these purposes is the surface area of the vehicle
    // in the flow direction seen from the front, the top, the side, or the pattern. For these purposes the frontal area
    // often includes only the chassis cross section area, comprising a half-sphere shape for height, a wheel car/chassis
    // front-to-rear length, and a width including wheels. The reduction of the frontal area, as with optimized profiles
    // like teardrops, means total fluid drag can be reduced even as Cd remains high or even higher.
    float width = (chassis.rear.length + chassis.rear.leftWheel.width) * 0.84f;
    float height = chassis.curbHeight;
    float S = width * height;
    // dry air +15C at sea-level pressure = 1.225 kg/m^3
    float airDensity = Constants.AIR_DENSITY;
    float V = (float)Math.sqrt(p.vx * p.vx + p.vy * p.vy);
    // Drag equals Cd*0.5*S*rho*V^2, e.g. Cd 1.3, S 2 m^2 and 20 m/s give about 1248 N.
    float F = Cd * 0.5f * S * airDensity * V * V;
    // TODO: считаю, что потом будет правильнее учитывать как еще и вертикальную компоненту, причем тормозящую аналогично
    load.forceX -= F * (float)Math.cos(angle);
    load.forceY -= F * (float)Math.sin(angle);
  }

  private void updateVelocity()
  {
    Position p = position();
    float V = (float)Math.sqrt(p.vx * p.vx + p.vy * p.vy);
    // Проталкиваю величину скорости в интерфейс (km/h)
    Control.push(Action.DATA__VELOCITY, V*3.6f);
    p.vx_1 = p.vx;
    p.vy_1 = p.vy;
  }

  float accel()
  {
    // Acceleration estimated over one physics step from stored previous velocity.
    return position().accel(Physics.getInstance().coreStep());
  }

  float speedMps()
  {
    Position p = position();
    return (float)Math.sqrt(p.vx*p.vx + p.vy*p.vy);
  }

  public boolean isOnDrift() {
    return chassis.isOnDrift();
  }

  @Override
  public List<GlDrawable> getChildren() {
    return children;
  }

  public Wheel leftForwardWheel() {
    return chassis.front.leftWheel;
  }

  public Wheel rightForwardWheel() {
    return chassis.front.rightWheel;
  }

  public Wheel leftRearWheel() {
    return chassis.rear.leftWheel;
  }

  public Wheel rightRearWheel() {
    return chassis.rear.rightWheel;
  }

  @Override
  public void releaseBufferObjects() {
    super.releaseBufferObjects();
    chassis.rear.leftWheel.releaseBufferObjects();
    chassis.rear.rightWheel.releaseBufferObjects();
    chassis.front.leftWheel.releaseBufferObjects();
    chassis.front.rightWheel.releaseBufferObjects();
  }

  // TODO: remove when entities linking reimplemented
  @Override
  public String getId() {
    return ENTITY_ID;
  }
}
