/*
 * Supplies the vehicle models the game can offer.
 */
package com.jalrero.race2d.core.game.loader;

import com.jalrero.race2d.core.vehicles.datamodel.CarModel;

import java.util.List;

public interface ContentLoader {
    List<CarModel> loadVehicleModels();
}
