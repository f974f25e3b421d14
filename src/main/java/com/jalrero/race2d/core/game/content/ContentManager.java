/*
 * Serves levels, vehicles, textures and fonts from one Loader. Level and vehicle requests are
 * handed to Levels and Vehicles, which share that loader. Texture, HUD and font loads keep the int
 * arrays they return, and the matching getters read those arrays. The id lookups index the array
 * kept by the latest load of that kind.
 */
package com.jalrero.race2d.core.game.content;

import com.jalrero.race2d.core.game.Game;
import com.jalrero.race2d.core.game.content.fonts.Font;
import com.jalrero.race2d.core.game.content.fonts.FontLayout;
import com.jalrero.race2d.core.game.content.fonts.Fonts;
import com.jalrero.race2d.core.game.loader.Loader;
import com.jalrero.race2d.core.level.Level;
import com.jalrero.race2d.core.model.vehicle.Vehicle;
import com.jalrero.race2d.core.vehicles.Brand;
import com.jalrero.race2d.core.vehicles.datamodel.CarModel;

import java.util.Map;

/**
 * This class is a main content manager, that loads levels, vehicles, textures
 * and fonts through the given loader.
 * 
 *
 */
public class ContentManager {

	private Loader loader;

	private Levels levels;
	private Vehicles vehicles;
	private Fonts fonts;

	/**
	 * These stay null until loadTextures, loadHudTextures or loadFonts runs; reading an id before
	 * then throws NullPointerException.
	 */
	private int[] textures;
	private int[] hudTextures;
	private int[] fontTextures;

	public ContentManager(Loader loader) {
		this.loader = loader;

		levels = new Levels(loader);
		vehicles = new Vehicles(loader);
		fonts = new Fonts(loader);
	}

	public Map<String, Level> getLevelLibrary() {
		return levels.getLibrary();
	}

	public String getLevelTitleFromId(String levelId) {
		return levels.getLevelTitleById(levelId);
	}

	public Level getLevelEmptyInstanceFromId(String levelId) {
		return levels.getLevelEmptyInstanceFromId(levelId);
	}

	public Level loadLevel(String levelId) {
		return levels.loadLevel(levelId);
	}


	public Map<Brand, Map<String, CarModel>> getVehicleLibrary() {
		return vehicles.getLibrary();
	}

	/**
	 * Vehicles.build reads the game's level respawn and registers the model's texture with the
	 * game, so the level must be loaded first.
	 */
	public Vehicle loadPlayerVehicle(Game game, Brand brand, String model) {
		return vehicles.build(game, brand, model);
	}

	public void loadTextures(String[] textureNames) {
		// Each call replaces the previously kept array instead of appending to it.
		textures = loader.loadTextures(textureNames, "textures");
	}

	public int[] getTextures() {
		return textures;
	}

	/**
	 * The id is a position in the array from the last loadTextures; an id past its end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getTextureGlId(int textureId) {
		return textures[textureId];
	}

	public void loadHudTextures(String[] hudTextureNames) {
		hudTextures = loader.loadTextures(hudTextureNames, "hud");
	}

	public int[] getHudTextures() {
		return hudTextures;
	}

	/**
	 * Works like getTextureGlId but reads the array filled by loadHudTextures.
	 */
	public int getHudTextureGlId(int hudTextureId) {
		return hudTextures[hudTextureId];
	}

	public void loadFonts() {
		fontTextures = fonts.loadFonts();
	}

	public FontLayout getFontLayout(Font f) {
		return fonts.getFontLayout(f);
	}

	public int[] getFontTextures() {
		return fontTextures;
	}
	
}
