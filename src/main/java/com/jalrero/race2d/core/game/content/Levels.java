/*
 * Caches the loader's level metadata on the first lookup and reuses it afterwards. loadLevel
 * bypasses that cache and asks the loader each time.
 */
package com.jalrero.race2d.core.game.content;

import com.jalrero.race2d.core.game.loader.Loader;
import com.jalrero.race2d.core.level.Level;

import java.util.Map;

class Levels {

	private Loader loader;
	private Map<String, Level> library;

	Levels(Loader loader) {
		this.loader = loader;
	}

	Map<String, Level> getLibrary() {
		if (library == null) {
			library = loader.loadLevelMetaData();
		}
		return library;
	}

	String getLevelTitleById(String id) {
		if (library == null) {
			library = loader.loadLevelMetaData();
		}
		// An unknown id finds no entry, so getTitle throws NullPointerException.
		// getLevelEmptyInstanceFromId returns null for the same id.
		return library.get(id).getTitle();
	}

	Level getLevelEmptyInstanceFromId(String id) {
		if (library == null) {
			library = loader.loadLevelMetaData();
		}
		return library.get(id);
	}

	Level loadLevel(String levelId) {
		return loader.loadLevel(levelId);
	}

}
