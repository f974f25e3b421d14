/*
 * Builds a drivable Vehicle from a CarModel description. Car models are loaded once from the
 * Loader and cached, grouped by brand and then by title. build looks up the model and loads its
 * shape, registering the shape's texture with the Game. It then assembles wheels, chassis, engine
 * and gear box through their builders and places the vehicle at the level's first respawn point.
 * The Game must have its level loaded before build runs.
 */
package com.jalrero.race2d.core.game.content;

import com.jalrero.race2d.core.game.Game;
import com.jalrero.race2d.core.game.loader.Loader;
import com.jalrero.race2d.core.geometry.Shape;
import com.jalrero.race2d.core.model.vehicle.Brake;
import com.jalrero.race2d.core.model.vehicle.Chassis;
import com.jalrero.race2d.core.model.vehicle.Engine;
import com.jalrero.race2d.core.model.vehicle.GearBox;
import com.jalrero.race2d.core.model.vehicle.Vehicle;
import com.jalrero.race2d.core.model.vehicle.Wheel;
import com.jalrero.race2d.core.vehicles.Brand;
import com.jalrero.race2d.core.vehicles.datamodel.AxleModel;
import com.jalrero.race2d.core.vehicles.datamodel.BrakeModel;
import com.jalrero.race2d.core.vehicles.datamodel.CarModel;
import com.jalrero.race2d.core.vehicles.datamodel.ChassisModel;
import com.jalrero.race2d.core.vehicles.datamodel.DifferentialModel;
import com.jalrero.race2d.core.vehicles.datamodel.EngineModel;
import com.jalrero.race2d.core.vehicles.datamodel.GearBoxModel;
import com.jalrero.race2d.core.vehicles.datamodel.SteeringModel;
import com.jalrero.race2d.core.vehicles.datamodel.TorqueGraphModel;
import com.jalrero.race2d.core.vehicles.datamodel.WheelModel;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Vehicles {

	private Loader loader;
	private Map<Brand, Map<String, CarModel>> library;

	Vehicles(Loader loader) {
		this.loader = loader;
	}

	private Map<Brand, Map<String, CarModel>> loadVehicleLibrary() {
		List<CarModel> carModels = loader.loadVehicleModels();
		// TreeMap sorts brands by their natural order, so Brand must be Comparable or the first
		// put throws ClassCastException; titles are sorted as strings.
		Map<Brand, Map<String, CarModel>> carsLibrary = new TreeMap<>();
		for (CarModel carModel : carModels) {
			Brand brand = carModel.getBrand();
			Map<String, CarModel> carModelMap = carsLibrary.get(brand);
			if (carModelMap == null) {
				carModelMap = new TreeMap<>();
				carsLibrary.put(brand, carModelMap);
			}
			// Two models with the same title under one brand collide, and the later one replaces
			// the earlier.
			carModelMap.put(carModel.getTitle(), carModel);
		}
		return carsLibrary;
	}

	Map<Brand, Map<String, CarModel>> getLibrary() {
		if (library == null) {
			library = loadVehicleLibrary();
		}
		return library;
	}

	Vehicle build(Game game, Brand brand, String model) {
		// An unknown brand makes the outer get return null and throws NullPointerException here.
		// Only an unknown title under a known brand reaches the exception below.
		CarModel carModel = getLibrary().get(brand).get(model);
		if (carModel == null) {
			throw new RuntimeException(
					String.format("Car Model not found for brand %s and title \"%s\"", brand.getName(), model));
		}

		final String modelFileName = carModel.getModelFileName();
		Shape vehShape = loader.loadModelFromMdl(modelFileName);
		// Game.getTextureId hands a new name the next free index. For example, with three level
		// textures already registered, an unseen vehicle texture gets index 3.
		vehShape.setTextureIndex(game.getTextureId(vehShape.getTextureName()));

		// construct player wheels
		WheelModel frontWheels = carModel.getFrontWheels();
		// Front and rear wheels come from separate wheel models, so each axle can have its own
		// size, inertia and tire friction.
		Wheel frontWheel = new Wheel.Builder().withWheelOuterDiameter(frontWheels.getDiameter())
				.withWheelTireWidth(frontWheels.getWidth())
				.withInertia(frontWheels.getMass(), frontWheels.getInertia())
				.withTireFrictionParameters(frontWheels.getFrictionStatic(), frontWheels.getFrictionDynamic())
				.buildOrigin();
		WheelModel rearWheels = carModel.getRearWheels();
		Wheel rearWheel = new Wheel.Builder().withWheelOuterDiameter(rearWheels.getDiameter())
				.withWheelTireWidth(rearWheels.getWidth()).withInertia(rearWheels.getMass(), rearWheels.getInertia())
				.withTireFrictionParameters(rearWheels.getFrictionStatic(), rearWheels.getFrictionDynamic())
				.buildOrigin();

		// construct chassis
		ChassisModel chassis = carModel.getChassis();
		AxleModel frontAxle = chassis.getFrontAxle();
		AxleModel rearAxle = chassis.getRearAxle();

		BrakeModel frontBrakes = chassis.getFrontBrakes();
		BrakeModel rearBrakes = chassis.getRearBrakes();
		DifferentialModel frontDiff = chassis.getFrontDifferential();
		DifferentialModel rearDiff = chassis.getRearDifferential();
		SteeringModel steering = chassis.getSteering();

		// Axle length, driving flag and spring rate go in per axle. Each axle gets its own brake,
		// built from that axle's brake model.
		Chassis.Builder cb = new Chassis.Builder().withWheelBase(chassis.getWheelBase())
				.withCurbHeight(chassis.getHeight())
				.withRelativeMassCenterPosition(chassis.getRelativeMassCenterPosition())
				.withCenterOfGravityVerticalPosition(chassis.getGravityY())
				.withFrontAxle(frontAxle.getLength(), frontAxle.getIsDriving(), frontAxle.getSpringRatePerWheel())
				.withFrontWheels(frontWheel)
				.withFrontBrakes(new Brake(frontBrakes.getMaxForce(), frontBrakes.getDiscDiameter()))
				.withRearAxle(rearAxle.getLength(), rearAxle.getIsDriving(), rearAxle.getSpringRatePerWheel())
				.withRearWheels(rearWheel)
				.withRearBrakes(new Brake(rearBrakes.getMaxForce(), rearBrakes.getDiscDiameter()))
				.withSteeringParameters(steering.getSteeringAngle(), steering.getWheelAngle());

		// Differentials are optional in the model: when one is absent, its builder call is skipped
		// and the builder is left without that differential.
		if (frontDiff != null) {
			cb.withFrontDifferential(frontDiff.getRatio1(), frontDiff.getRatio2());
		}
		if (rearDiff != null) {
			cb.withRearDifferential(rearDiff.getRatio1(), rearDiff.getRatio2());
		}

		Chassis chassisObj = cb.build();

		// construct engine
		EngineModel engineModel = carModel.getEngineModel();
		TorqueGraphModel gm = engineModel.getGraph();
		// The torque graph comes from the model's rpm and Nm values, then is bounded by idle, max
		// and max-torque rpm and an idle torque ratio.
		Engine engine = new Engine.Builder().withTorqueGraph(gm.getRpm(), gm.getNm())
				.withIdleRpm(engineModel.getIdleRpm())
				.withMaxRpm(engineModel.getMaxRpm())
				.withMaxTorqueRpm(engineModel.getMaxTorqueRpm())
				.withIdleTorqueRatio(engineModel.getIdleTorqueRatio())
				.build();

		// construct gear-box
		GearBoxModel gearBoxModel = carModel.getGearBox();
		// The gear box is built from the model's gear ratios alone.
		GearBox gearBox = new GearBox(gearBoxModel.getRatios());

		// build vehicle
		float[] respawn = game.getLevel().getFirstRespawn();
		// The respawn array supplies x, y and angle in that order. Game.loadPlayerVehicle writes
		// these same three values to the position again after build.
		return (Vehicle) new Vehicle.Builder().withModel(vehShape).withChassis(chassisObj).withEngine(engine)
				.withGearBox(gearBox).withDragCoefficient(carModel.getDragCoefficient()).build()
				.inPosition(respawn[0], respawn[1], respawn[2]).withMass(carModel.getMass());
	}

}
