/*
 * A mutable holder with a getter and setter for each field and no checks of its own. A field that
 * is never set keeps Java's default: null for the brand, the strings and the part models, and zero
 * for the numbers. The engine, gearbox, chassis and wheel models are nested objects that hang off
 * this one, so a single CarModel carries everything needed to build the vehicle.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

import com.jalrero.race2d.core.vehicles.Brand;

/**
 * One car read from its JSON file: the catalogue data shown in the vehicle list together with the
 * parts the vehicle is built from.
 */
public class CarModel {

    private Brand brand;
    private String title;
    /**
     * A plain int with no range check, so zero means the year was never set.
     */
    private int year;

    /**
     * Name of the mdl file in models, without the suffix; also names the thumbnail.
     */
    private String modelFileName;

    private float mass;
    private float dragCoefficient;

    // Top speed in km/h and time to 100 km/h in seconds
    private int maxSpeed;
    private float accel;

    /**
     * The part models are kept by reference: a setter stores the caller's object itself, so later
     * changes to that object also show through the getter.
     */
    private EngineModel engineModel;
    private GearBoxModel gearBox;
    private ChassisModel chassis;

    /**
     * Each axle takes its own WheelModel. Nothing here copies or compares them, so the same
     * instance may serve both axles.
     */
    private WheelModel frontWheels;
    private WheelModel rearWheels;

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getModelFileName() {
        return modelFileName;
    }

    public void setModelFileName(String modelFileName) {
        this.modelFileName = modelFileName;
    }

    public float getMass() {
        return mass;
    }

    public void setMass(float mass) {
        this.mass = mass;
    }

    public float getDragCoefficient() {
        return dragCoefficient;
    }

    public void setDragCoefficient(float dragCoefficient) {
        this.dragCoefficient = dragCoefficient;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getAccel() {
        return accel;
    }

    public void setAccel(float accel) {
        this.accel = accel;
    }

    public EngineModel getEngineModel() {
        return engineModel;
    }

    public void setEngineModel(EngineModel engineModel) {
        this.engineModel = engineModel;
    }

    public GearBoxModel getGearBox() {
        return gearBox;
    }

    public void setGearBox(GearBoxModel gearBox) {
        this.gearBox = gearBox;
    }

    public ChassisModel getChassis() {
        return chassis;
    }

    public void setChassis(ChassisModel chassis) {
        this.chassis = chassis;
    }

    public WheelModel getFrontWheels() {
        return frontWheels;
    }

    public void setFrontWheels(WheelModel frontWheels) {
        this.frontWheels = frontWheels;
    }

    public WheelModel getRearWheels() {
        return rearWheels;
    }

    public void setRearWheels(WheelModel rearWheels) {
        this.rearWheels = rearWheels;
    }
}
