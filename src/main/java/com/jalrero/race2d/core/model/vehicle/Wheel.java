/*
 * Wheel holds a tire's fixed size, mass, inertia and friction coefficients, plus the spin rate
 * (omega), position and slip flag that change as it runs. Builder.buildOrigin creates it with no
 * links, so setAxle and setBrake must be called before any brake method, because those methods go
 * through the brake link. It is also a drawable leaf. initGraphics must run before any buffer or
 * VAO getter, because they all read the shape, which stays null until then.
 */
package com.jalrero.race2d.core.model.vehicle;

import com.jalrero.race2d.core.geometry.Shape;
import com.jalrero.race2d.core.model.GlDrawable;
import com.jalrero.race2d.core.model.Position;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;

public class Wheel implements GlDrawable
{
  final float Ctr = 250000f;

  // Wheel parameters
  final float diameter, radius, width;
  final float mass, I;
  /**
   * The builder ensures 0 < frictionKd < frictionKs < 1.5 for every wheel it builds.
   */
  final float frictionKs, frictionKd;

  // Wheel state
  float omega;
  /**
   * The constructor gives each wheel its own Position, so wheels never share motion state.
   */
  Position position;

  // Links
  private Axle axle;
  private Brake brake;

  // other
  private Shape shape;
  boolean isSlipping;

  public static class Builder {
    /*** Wheel outer diameter, including tire */

    private float diameter;

    /*** Wheel width (include tire)   */
    private float width;

    /*** Wheel mass (kg)  */
    float mass;

    /*** Wheel rotational inertia  */
    float I;

    //-----------------------------------------------------------------------
    //  Wheel tire friction model: coefficients of static and dynamic friction;
    //-----------------------------------------------------------------------
    private float frictionKs;
    private float frictionKd;

    /*** input in meters*/
    public Builder withWheelOuterDiameter(float d) {
      diameter = d;
      return this;
    }

    public Builder withWheelTireWidth(float w) {
      width = w;
      return this;
    }

    public Builder withInertia(float mass, float I) {
      this.mass = mass;
      this.I = I;
      return this;
    }

    /**
     * The checks run in order: range of ks, then range of kd, then kd below ks. For example, ks
     * 0.9 with kd 0.75 passes, and kd 0.9 with ks 0.9 is rejected.
     */
    public Builder withTireFrictionParameters(float ks, float kd)
    {
      // static coefficient of friction  (0..1.5)
      // asphalt - concrete - 0.9 - 0.9
      // asphalt - ice - 0.2
      if (ks <= 0 || ks >= 1.5f) {
        throw new RuntimeException("Static friction coefficient for wheel tires out of boundary (0..1.5)");
      }

      // dynamic (kinetic) coefficient of friction  (0..1)
      // asphalt - concrete - 0.75 - 0.75
      // asphalt - ice - 0.03
      if (kd <= 0 || kd >= 1) {
        throw new RuntimeException("Dynamic friction coefficient for wheel tires out of boundary (0..1)");
      }
      if (kd >= ks) {
        throw new RuntimeException("Dynamic friction coefficient can't exceed static one.");
      }

      this.frictionKs = ks;
      this.frictionKd = kd;

      return this;
    }

    /*** Build wheel instance without connecting to axle and brake*/
    public Wheel buildOrigin() {
      // The setters for diameter, width and inertia do no checks, so this is their only guard. The
      // zero checks on friction also catch a builder on which withTireFrictionParameters was never
      // called, since the fields default to 0.
      validate();
      return new Wheel(diameter, width, mass, I, frictionKs, frictionKd);
    }

    private void validate()
    {
      if (mass <= 0) {
        throw new RuntimeException("Bad value for wheel mass.");
      }

      if (I <= 0) {
        throw new RuntimeException("Bad value for wheel Inertia.");
      }

      if (diameter <= 0) {
        throw new RuntimeException("Bad value for wheel diameter.");
      }

      if (width <= 0) {
        throw new RuntimeException("Bad value for wheel tire width.");
      }

      if (frictionKs == 0) {
        throw new RuntimeException("Tire static friction coefficient not defined.");
      }

      if (frictionKd == 0) {
        throw new RuntimeException("Tire dynamic friction coefficient not defined.");
      }
    }
  }

  private Wheel(float diameter, float width, float mass, float I, float frictionKs, float frictionKd)
  {
    this.diameter = diameter;
    // The radius is derived once here and used by brakeTangentForce and tangentVelocity.
    this.radius = this.diameter / 2;
    this.width = width;
    this.mass = mass;
    this.I = I;
    this.frictionKs = frictionKs;
    this.frictionKd = frictionKd;

    this.position = new Position();
  }

  Wheel cloneData()
  {
    // Only the construction parameters are copied. In the clone, omega, the axle and brake links,
    // the shape and isSlipping all start at their defaults.
    Wheel wheel = new Wheel(diameter, width, mass, I, frictionKs, frictionKd);
    // This replaces the Position the constructor just made, so the clone shares no position with
    // its source.
    wheel.position = new Position();

    return wheel;
  }

  void setAxle(Axle axle)
  {
    this.axle = axle;
  }

  void setBrake(Brake brake)
  {
    this.brake = brake;
  }

  Brake brake()
  {
    return brake;
  }

  float brakeTangentForce()
  {
    // This converts brake torque into a force at the tire contact. For example, 300 N·m on a 0.3 m
    // radius gives 1000 N.
    return brake.torque() / radius;
  }

  void pushBrake(float pressure, float handPressure)
  {
    brake.pushBrake(pressure, handPressure);
  }

  boolean onBrake()
  {
    return brake.onPush();
  }

  boolean onHandBrake()
  {
    return brake.onHandBrake();
  }

  Axle axle()
  {
    return axle;
  }

  float tangentVelocity()
  {
    // This is the surface speed of the tire from its spin. For example, 0.3 m × 20 rad/s gives 6
    // m/s, and a negative omega gives a negative speed.
    return radius * omega;
  }

  void initGraphics()
  {
    shape = new Shape.Builder()
      .withRectangle(diameter, width)
      .withTextureIndex(0)
      .build();
  }


  ///////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////
  ////              GlDrawable implementation                         ///////
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public List<GlDrawable> getChildren() {
    // A wheel has no children, and it returns null rather than an empty list, so callers walking
    // the tree must check for null.
    return null;
  }

  @Override
  public FloatBuffer getVertexBuffer() {
    return shape.getVertexBuffer();
  }

  @Override
  public int getLayerId() {
    return 0;
  }

  @Override
  public ByteBuffer getIndexBuffer() {
    return shape.getIndexBufferAsIs();
  }

  @Override
  public int getVaoId() {
    return shape.getVaoId();
  }

  @Override
  public void setVaoId(int id) {
    shape.setVaoId(id);
  }

  @Override
  public int getVertexBufferId() {
    return shape.getVertexBufferId();
  }

  @Override
  public void setVertexBufferId(int id) {
    shape.setVertexBufferId(id);
  }

  @Override
  public int getIndexBufferId() {
    return shape.getIndexBufferId();
  }

  @Override
  public void setIndexBufferId(int id) {
    shape.setIndexBufferId(id);
  }

  @Override
  public int numElements() {
    return shape.numElements();
  }

  @Override
  public Position position() {
    return position;
  }

  @Override
  public int getTextureIndex() {
    return 0;
  }

  @Override
  public void releaseBufferObjects() {
    shape.releaseBufferObjects();
  }

}
