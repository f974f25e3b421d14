/*
 * Simulates the dynamics of a two-axle car. Builder assembles axles, wheels, brakes, differentials
 * and steering, and the constructor places each axle relative to the center of mass. setVehicle
 * must come before computeLoad, because it sets the static axle loads and the vehicle whose
 * position, engine and gearbox computeLoad reads. Each computeLoad splits drive torque over the
 * wheels, adds each wheel's ground force and torque into vehicle.load and updates wheel spin.
 * updateRpm then feeds wheel speed back to the engine. Drive layout depends only on which axles
 * have a differential.
 */
package com.jalrero.race2d.core.model.vehicle;

import com.jalrero.race2d.core.math.Compute;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.physics.Constants;
import com.jalrero.race2d.core.physics.Physics;

public class Chassis {

    /**
     * Share of engine torque that reaches the wheels; Md1 and Md2 are multiplied by it.
     */
    final float transmissionEfficiency = 0.92f;

    final float base;
    final float weightK;
    final Axle front;
    final Axle rear;
    final Steering steering;
    final float curbHeight;
    final float gravityY;

    private Vehicle vehicle;

    private Chassis(Builder builder) {
        base = builder.wheelBase;
        weightK = builder.weightK;
        front = builder.front;
        rear = builder.rear;
        steering = builder.steering;
        curbHeight = builder.height;
        gravityY = builder.gravityY;

        front.setChassis(this);
        rear.setChassis(this);

        // weightK is the front axle's share of weight, so the front sits (1 - weightK) of the base
        // from the center of mass: base 2.5 and weightK 0.6 put the front 1.0 and the rear 1.5
        // away.
        front.setDistanceToVehicleCenterOfMass(base * (1 - weightK));
        rear.setDistanceToVehicleCenterOfMass(base * weightK);
    }

    void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        // Static loads follow the same lever rule: weightK 0.6 and mass 1000 give 5886 N front and
        // 3924 N rear.
        front.load = weightK * vehicle.mass() * Constants.GRAVITY_ACCEL;
        rear.load = (1 - weightK) * vehicle.mass() * Constants.GRAVITY_ACCEL;
    }

    void pushSteeringWheel(float amount) {
        steering.pushSteeringWheel(amount);
    }

    void pushBrakes(float brakeForce, float handBrake) {
        // Front wheels never receive the handbrake signal.
        front.pushBrakes(brakeForce, 0f);
        rear.pushBrakes(brakeForce, handBrake);
    }

    void computeLoad() {
        // Engine torque after the gearbox, halved per axle with all-wheel drive; an axle without a
        // differential gets zero drive torque.
        float engineTorque = vehicle.engine.torqueNm() * vehicle.gearBox.ratio() * (isAllWheelDrive() ? 0.5f : 1f);
        float Md2 = (rear.differential != null ? engineTorque * rear.differential.ratio12 : 0f) * transmissionEfficiency;
        float accel = vehicle.accel();
        // The spring rate cancels, leaving a per-wheel rear load of (m/2)((1 - weightK)g +
        // gravityY·accel/base), so acceleration shifts load onto the rear; a zero spring rate
        // yields NaN.
        float dz2 = -(vehicle.mass() / (2 * rear.springRatePerWheel) * ((weightK - 1) * Constants.GRAVITY_ACCEL - gravityY * accel / base)) * rear.springRatePerWheel;
        computeWheelLoad(rear.leftWheel, 0.5f * Md2, dz2);
        computeWheelLoad(rear.rightWheel, 0.5f * Md2, dz2);

        float Md1 = (front.differential != null ? engineTorque * front.differential.ratio12 : 0f) * transmissionEfficiency;
        // Front mirror, (m/2)(weightK·g - gravityY·accel/base), which drops by what the rear
        // gains: m 1000, weightK 0.6 and accel 0 give 2943 N per front wheel.
        float dz1 = -(vehicle.mass() / (2 * front.springRatePerWheel) * (accel * gravityY / base - weightK * Constants.GRAVITY_ACCEL)) * front.springRatePerWheel;
        computeWheelLoad(front.leftWheel, 0.5f * Md1, dz1);
        computeWheelLoad(front.rightWheel, 0.5f * Md1, dz1);

        // Runs after all four wheels, so the engine sees this step's wheel speeds.
        updateRpm();
    }

    /**
     * Adds one wheel's ground force and torque to vehicle.load and updates its spin and drawn
     * position. Hub velocity is body velocity plus rotation: its sideways part gives the lateral
     * force Fs, and drive and brake give the longitudinal force N. A friction-circle test then
     * chooses between grip and slip.
     */
    private void computeWheelLoad(Wheel wheel, float driveTorque, float surfaceReaction) {
        Axle axle = wheel.axle();
        Position position = vehicle.position();
        // Only front wheels steer.
        float steerAngle = axle == rear ? 0 : steering.wheelAngle();
        float dt = Physics.getInstance().coreStep();
        float R = axle.turningRadius;
        // Hub speed due to body rotation at radius R from the center of mass.
        float v0 = Math.abs(R * position.omega);

        // Compute actual velocity of wheel relative to ground.
        float alpha_h = evaluateHubRelativeAngle(wheel);
        float theta = position.alpha + alpha_h;
        // Tangent to the hub's circle around the center of mass, turned +90° or -90° by the sign
        // of rotation.
        float dir = position.alpha + alpha_h + (position.omega >= 0f ? (float) Math.PI / 2 : -(float) Math.PI / 2);

        float vx1 = position.vx + v0 * (float) Math.cos(dir);
        float vy1 = position.vy + v0 * (float) Math.sin(dir);

        float V1Magnitude = (float) Math.sqrt(vx1 * vx1 + vy1 * vy1);
        float[] nDir;
        // A near-zero hub speed cannot be normalized, so the unit vector (1, 0) is used instead.
        if (V1Magnitude > 1e-5f) {
            nDir = Compute.normalize(vx1, vy1);
        }
        else {
            nDir = new float[]{1f, 0f};
        }
        Compute.scale(V1Magnitude * dt, nDir);

        // Dot product of wheel's orientation and its velocity tells whether it skids or not.
        float dp = nDir[0] * (float) Math.cos(position.alpha + steerAngle - (float) Math.PI / 2) + nDir[1] * (float) Math.sin(position.alpha + steerAngle - (float) Math.PI / 2);

        // Scale that turns dp into the lateral force Fs.
        float ds = 250000f;
        float Fb = 0f;

        // Brake force opposes the wheel's spin and is zero when omega is exactly 0, since
        // signum(0) is 0; the handbrake uses twice the friction limit, the pedal 0.95 of it.
        if (wheel.onHandBrake()) {
            Fb = -2f * surfaceReaction * wheel.frictionKs * Math.signum(wheel.omega);
        }
        else if (wheel.onBrake()) {
            Fb = -0.95f * surfaceReaction * wheel.frictionKs * Math.signum(wheel.omega);
        }

        float N = driveTorque / wheel.radius + Fb;
        float N2 = N * N;
        float Fs = ds * dp;
        float Fs2 = Fs * Fs;

        // Compute summary force vector produced by the wheel.
        float F = (float) Math.sqrt(Fs2 + N2);

        // Statical friction.
        float staticForce = (float) Math.sqrt(N2 + 0.7f * Fs * Fs);
        // Lateral force counts at 70% in the grip test: N 1000, Fs 3000 and a limit of 3000 give
        // sqrt(1e6 + 6.3e6) ≈ 2702, so the wheel keeps grip.
        wheel.isSlipping = staticForce > wheel.frictionKs * surfaceReaction;

        // Hub offset from the center of mass in world axes, used as the torque lever and to place
        // the wheel.
        float wx = R * (float) Math.cos(theta);
        float wy = R * (float) Math.sin(theta);

        if (wheel.isSlipping) {
            // Slip velocity: hub velocity minus the wheel's own rolling speed along its heading.
            float V1y = wheel.tangentVelocity();
            float sx = vx1 - (float) Math.cos(position.alpha + steerAngle) * V1y;
            float sy = vy1 - V1y * (float) Math.sin(position.alpha + steerAngle);
            float V2Magnitude = (float) Math.sqrt(sx * sx + sy * sy);
            // Sliding friction magnitude, independent of slip speed.
            float fr = wheel.frictionKd * surfaceReaction;

            float[] nV2Dir;
            // With no slip speed, the friction direction falls back to the wheel's heading.
            if (V2Magnitude > 1e-5f) {
                nV2Dir = Compute.normalizeAndReverse(sx, sy);
            }
            else {
                nV2Dir = new float[]{(float) Math.cos(position.alpha + steerAngle), (float) Math.sin(position.alpha + steerAngle)};
            }

            Compute.scale(fr, nV2Dir);

            vehicle.load.forceX += nV2Dir[0];
            vehicle.load.forceY += nV2Dir[1];

            // Only the friction force's direction comes from nV2Dir; the torque below uses the
            // magnitude F of the combined wheel force.
            float alpha = (float) Math.atan2(nV2Dir[1], nV2Dir[0]);

            // Torque of the wheel's force around the center of mass.
            vehicle.load.torque += Compute.cross2D(wx, wy, F * (float) Math.cos(alpha), F * (float) Math.sin(alpha));

            // Net torque on the wheel is drive torque minus the friction component along the
            // heading times the radius; explicit Euler integrates it into omega over one step.
            float Msl = (driveTorque - (nV2Dir[0] * (float) Math.cos(position.alpha + steerAngle) + nV2Dir[1] * (float) Math.sin(position.alpha + steerAngle)) * wheel.radius);
            wheel.omega += dt / wheel.I * Msl;
        }
        else {
            // On grip, force F acts at heading plus steer, turned by atan2(Fs, N) between its
            // longitudinal and lateral parts.
            float actualAngle = position.alpha + steerAngle + (float) Math.atan2(Fs, N);
            vehicle.load.forceX += F * (float) Math.cos(actualAngle);
            vehicle.load.forceY += F * (float) Math.sin(actualAngle);

            // Torque is produced by wheel's force and wheel's hub relative position in vehicle's coordinate system.
            vehicle.load.torque += Compute.cross2D(wx, wy, F * (float) Math.cos(actualAngle), F * (float) Math.sin(actualAngle));
            // A gripping wheel rolls without slip, so omega is set directly from the hub's speed
            // along its heading.
            wheel.omega = (vx1 * (float) Math.cos(position.alpha + steerAngle) + vy1 * (float) Math.sin(position.alpha + steerAngle)) / wheel.radius;
        }

        // Places the wheel at its hub and turns it by the steer angle.
        wheel.position.x = position.x + wx;
        wheel.position.y = position.y + wy;
        wheel.position.alpha = position.alpha + steerAngle;
    }

    /**
     * Hub angle around the center of mass, relative to heading: front wheels at ±phi, rear at ±(π
     * - phi), with the left wheel positive.
     */
    private float evaluateHubRelativeAngle(Wheel wheel) {
        Axle axle = wheel.axle();

        if (axle == rear) {
            return wheel == axle.leftWheel ? (float) Math.PI - axle.phi : (float) -Math.PI + axle.phi;
        }
        else {
            return wheel == axle.leftWheel ? axle.phi : -axle.phi;
        }
    }

    private void updateRpm() {
        float omega12;

        // Example: a rear average of 40 rad/s with ratio12 3.6 gives 144, and a gear ratio of 2
        // then gives engine omega 288; with no differential, 0 is pushed.
        if (isRearWheelDrive()) {
            omega12 = 1.0f * rear.averageOmega() * rear.differential.ratio12;
        }
        else if (isFrontWheelDrive()) {
            omega12 = 1.0f * front.averageOmega() * front.differential.ratio12;
        }
        else if (isAllWheelDrive()) {
            // All-wheel drive averages both axles' shaft speeds.
            omega12 = 0.5f * (rear.averageOmega() * rear.differential.ratio12 + front.averageOmega() * front.differential.ratio12);
        }
        else {
            omega12 = 0f;
        }

        float omegaE = vehicle.gearBox.ratio() * omega12;
        vehicle.engine.pushOmega(omegaE);
    }

    boolean isOnDrift(){
        // Drift means either rear wheel is sliding.
        return rear.leftWheel.isSlipping || rear.rightWheel.isSlipping;
    }

    private boolean isRearWheelDrive() {
        return rear.differential != null && front.differential == null;
    }

    private boolean isFrontWheelDrive() {
        return rear.differential == null && front.differential != null;
    }

    private boolean isAllWheelDrive() {
        return rear.differential != null && front.differential != null;
    }

    Wheel[] getWheels() {
        // Fixed order: rear left, rear right, front left, front right.
        return new Wheel[]{rear.leftWheel, rear.rightWheel, front.leftWheel, front.rightWheel};
    }

    /**
     * Call order matters: an axle must exist before its wheels, and its wheels before its brakes;
     * the differential setters dereference the axle without a check. Zero fields count as unset in
     * verifyParams.
     */
    public static class Builder {
        private float wheelBase;
        private float weightK;
        private float height;
        private float gravityY;

        private Axle front;
        private Axle rear;
        private Steering steering;

        public Builder() {

        }

        public Builder withWheelBase(float wheelBase) {
            this.wheelBase = wheelBase;
            return this;
        }

        public Builder withCurbHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder withRelativeMassCenterPosition(float value) {
            // Must lie strictly between 0 and 1, because it splits weight between the axles.
            if (value <= 0f || value >= 1f) {
                throw new RuntimeException("Vehicle's center of mass can't be outside wheel base.");
            }

            weightK = value;
            return this;
        }

        public Builder withCenterOfGravityVerticalPosition(float value) {
            gravityY = value;
            return this;
        }

        public Builder withFrontAxle(float size, boolean isDriving, float k) {
            front = new Axle(size, isDriving, k);
            return this;
        }

        public Builder withFrontWheels(Wheel wheel) {
            if (front == null) {
                throw new RuntimeException("Front axle is not defined.");
            }

            front.setWheels(wheel);
            return this;
        }

        public Builder withFrontBrakes(Brake brake) {
            if (front == null) {
                throw new RuntimeException("Front axle is not defined.");
            }

            front.setBrakes(brake);
            return this;
        }

        public Builder withFrontDifferential(float ratio1, float ratio2) {
            front.setDifferential(ratio1, ratio2);
            return this;
        }

        public Builder withRearAxle(float size, boolean isDriving, float k) {
            rear = new Axle(size, isDriving, k);
            return this;
        }

        public Builder withRearWheels(Wheel wheel) {
            if (rear == null) {
                throw new RuntimeException("Rear axle is not defined.");
            }

            rear.setWheels(wheel);
            return this;
        }

        public Builder withRearBrakes(Brake brake) {
            if (rear == null) {
                throw new RuntimeException("Rear axle is not defined.");
            }

            rear.setBrakes(brake);
            return this;
        }

        public Builder withRearDifferential(float ratio1, float ratio2) {
            rear.setDifferential(ratio1, ratio2);
            return this;
        }

        public Builder withSteeringParameters(float maxSteeringWheelAngle, float maxWheelAngle) {
            steering = new Steering.Builder()
                    .withMaxSteeringWheelAngle(maxSteeringWheelAngle)
                    .withMaxWheelAngle(maxWheelAngle)
                    .build();
            return this;
        }

        public Chassis build() {
            verifyParams();
            return new Chassis(this);
        }

        private void verifyParams() {
            // Zero serves as unset, so exactly 0 is rejected while negatives pass.
            if (wheelBase == 0f) {
                throw new RuntimeException("Wheel base should not be zero");
            }

            if (height == 0f) {
                throw new RuntimeException("Vehicles curb height not defined.");
            }

            if (weightK == 0f) {
                throw new RuntimeException("Mass center relative position not defined.");
            }

            if (gravityY == 0f) {
                throw new RuntimeException("Vehicles gravity center vertical position not defined.");
            }

            if (front == null) {
                throw new RuntimeException("Front axle is not defined.");
            }

            if (front.leftWheel == null || front.rightWheel == null) {
                throw new RuntimeException("Front axle wheels are not defined.");
            }

            if (front.leftWheel.brake() == null || front.rightWheel.brake() == null) {
                throw new RuntimeException("Front axle brakes are not defined.");
            }

            if (rear == null) {
                throw new RuntimeException("Rear axle is not defined.");
            }

            if (rear.leftWheel == null || rear.rightWheel == null) {
                throw new RuntimeException("Rear axle wheels are not defined.");
            }

            if (steering == null) {
                throw new RuntimeException("Steering parameters are not defined");
            }

            if (rear.leftWheel.brake() == null || rear.rightWheel.brake() == null) {
                throw new RuntimeException("Rear axle brakes are not defined.");
            }
        }
    }
}
