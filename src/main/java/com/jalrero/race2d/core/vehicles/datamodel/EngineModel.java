/*
 * Mutable bean describing an engine: layout and fuel enums, displacement, peak power and torque
 * figures with their rpm, idle and maximum rpm, an idle torque ratio and a sampled torque graph.
 * Fields default to zero or null until set, and no setter checks ranges or consistency between
 * them, such as idle rpm staying below maximum rpm.
 */
package com.jalrero.race2d.core.vehicles.datamodel;

public class EngineModel {

    // Компоновка двигателя
    private EngineType engineType;

    // Тип топлива
    private FuelType fuelType;

    private float displacement;

    /**
     * The peak figures and their rpm are ints while idleRpm and maxRpm are floats, so mixing them
     * in arithmetic widens the ints to float.
     */
    private int maxHp;
    private int maxPowerRpm;

    private int maxNm;
    private int maxTorqueRpm;

    private float idleRpm;
    private float maxRpm;

    private float idleTorqueRatio;

    /**
     * Stored by reference; the graph's arrays aren't copied either, so edits to them show through
     * here.
     */
    private TorqueGraphModel graph;

    public EngineType getEngineType() {
        return engineType;
    }

    public void setEngineType(EngineType engineType) {
        this.engineType = engineType;
    }

    public FuelType getFuelType() {
        return fuelType;
    }

    public void setFuelType(FuelType fuelType) {
        this.fuelType = fuelType;
    }

    public float getDisplacement() {
        return displacement;
    }

    public void setDisplacement(float displacement) {
        this.displacement = displacement;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public int getMaxPowerRpm() {
        return maxPowerRpm;
    }

    public void setMaxPowerRpm(int maxPowerRpm) {
        this.maxPowerRpm = maxPowerRpm;
    }

    public int getMaxNm() {
        return maxNm;
    }

    public void setMaxNm(int maxNm) {
        this.maxNm = maxNm;
    }

    public int getMaxTorqueRpm() {
        return maxTorqueRpm;
    }

    public void setMaxTorqueRpm(int maxTorqueRpm) {
        this.maxTorqueRpm = maxTorqueRpm;
    }

    public float getIdleRpm() {
        return idleRpm;
    }

    public void setIdleRpm(float idleRpm) {
        this.idleRpm = idleRpm;
    }

    public float getMaxRpm() {
        return maxRpm;
    }

    public void setMaxRpm(float maxRpm) {
        this.maxRpm = maxRpm;
    }

    public float getIdleTorqueRatio() {
        return idleTorqueRatio;
    }

    public void setIdleTorqueRatio(float idleTorqueRatio) {
        this.idleTorqueRatio = idleTorqueRatio;
    }

    public TorqueGraphModel getGraph() {
        return graph;
    }

    public void setGraph(TorqueGraphModel graph) {
        this.graph = graph;
    }
}
