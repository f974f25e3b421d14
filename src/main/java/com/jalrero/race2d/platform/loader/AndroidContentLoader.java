/*
 * Reads the vehicle catalogue from the app's assets: an index JSON names the vehicle files, and
 * Jackson then parses each named file into a CarModel. Models come back in index order. Any
 * failure while opening or parsing a file ends the load with a RuntimeException instead of
 * returning a partial list.
 */
package com.jalrero.race2d.platform.loader;

import android.content.Context;
import android.content.res.AssetManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrero.race2d.core.game.loader.ContentLoader;
import com.jalrero.race2d.core.vehicles.datamodel.CarModel;
import com.jalrero.race2d.core.vehicles.datamodel.Cars;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class AndroidContentLoader implements ContentLoader {

    private Context context;

    public AndroidContentLoader(Context context) {
        this.context = context;
    }

    @Override
    public List<CarModel> loadVehicleModels() {
        final ObjectMapper mapper = new ObjectMapper();
        final List<CarModel> vehicles = new LinkedList<>();

        AssetManager assets = context.getAssets();
        try {
            InputStream jsonStream = assets.open("vehicles/library.json");
            // The index maps onto Cars, whose library field holds one file name per vehicle.
            Cars cars = mapper.readValue(jsonStream, Cars.class);
            jsonStream.close();

            String filename;
            CarModel car;
            for (String s : cars.library) {
                // Index entries may omit the extension, so "sport" and "sport.json" both open
                // vehicles/sport.json.
                filename = s.endsWith(".json") ? s : s + ".json";
                jsonStream = assets.open("vehicles/" + filename);
                car = mapper.readValue(jsonStream, CarModel.class);
                jsonStream.close();

                vehicles.add(car);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("FATAL ERROR: Failed to read vehicle library.");
        }

        return vehicles;
    }
}
