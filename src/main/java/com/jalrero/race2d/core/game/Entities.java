package com.jalrero.race2d.core.game;

import com.jalrero.race2d.core.geometry.Shape;
import com.jalrero.race2d.core.model.Entity;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.model.Static;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Game entity types. Each type has a string id and can be looked up by the
 * hash code of that id.
 * 
 *
 */
public enum Entities {

	/**
	 * Ids are compared with equals in build and by their String hash code in fromHashCode.
	 */
	VEHICLE("vehicle"), STATIC("static"), FINISH_TRIGGER("finish-trigger");

	private static final Set<Entities> ENTITIES;
	private static final Map<Integer, Entities> HASH_TO_ENTITIES;

	static {
		ENTITIES = new HashSet<>();
		ENTITIES.addAll(Arrays.asList(Entities.values()));

		HASH_TO_ENTITIES = new HashMap<>();
		for (Entities e : ENTITIES) {
			// If two ids ever share a hash code, the later entry replaces the earlier one in this
			// map.
			HASH_TO_ENTITIES.put(e.id.hashCode(), e);
		}
	}

	private String id;

	private Entities(String id) {
		this.id = id;
	}

	/**
	 * Returns null when no id has this hash code.
	 */
	public static Entities fromHashCode(int hash) {
		return HASH_TO_ENTITIES.get(hash);
	}

	/**
	 * Builds a new entity upon {@code id} of the entity type. Only static
	 * entities are currently created; other types yield {@code null}.
	 * 
	 * @param id
	 *            the id of entity type
	 * @param shape
	 *            the shape for the entity
	 * @param position
	 *            the position for the entity
	 * @return a newly created entity
	 */
	public static Entity build(String id, Shape shape, Position position) {
		Entities ent = null;
		// Linear scan over the three types; a null or unknown id ends in the exception below.
		for (Entities e : ENTITIES) {
			if (e.id.equals(id)) {
				ent = e;
				break;
			}
		}
		if (ent == null) {
			throw new RuntimeException(String.format("Unknown entity id: %s", id));
		}

		switch (ent) {
		// VEHICLE and FINISH_TRIGGER resolve to a known type but still produce no entity.
		case VEHICLE:
			return null;
		case FINISH_TRIGGER:
			return null;
		case STATIC:
			return buildStatic(shape, position);
		}
		return null;
	}

	private static Static buildStatic(Shape shape, Position position) {
		return new Static(shape, position);
	}
}
