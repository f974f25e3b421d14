/*
 * Loads a geometry Shape from a .mdl file in the models asset folder by handing the opened stream
 * to Shape.loadFromMdl, and rethrows any failure as a RuntimeException.
 */
package com.jalrero.race2d.platform.loader;

import android.content.Context;

import com.jalrero.race2d.core.game.loader.ModelLoader;
import com.jalrero.race2d.core.geometry.Shape;

import java.io.InputStream;

public class AndroidModelLoader implements ModelLoader {

    private Context context;

    public AndroidModelLoader(Context context) {
        this.context = context;
    }

    @Override
    public Shape loadFromMdl(String modelFileName) {
        // The extension is optional, so "car" and "car.mdl" both resolve to models/car.mdl.
        String fileName = modelFileName.endsWith(".mdl") ? modelFileName : modelFileName + ".mdl";
        InputStream is;
        try {
            is = context.getAssets().open("models/" + fileName);
            Shape shape = Shape.loadFromMdl(is);
            is.close();

            return shape;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

}
