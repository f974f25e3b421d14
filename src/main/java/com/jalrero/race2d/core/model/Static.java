/*
 * Immovable entity with a fixed id, no load and no children, placed at construction; its layer id
 * stays at the default 0 because nothing sets it.
 */
package com.jalrero.race2d.core.model;

import com.jalrero.race2d.core.geometry.Shape;

import java.util.List;

public class Static extends Entity {

    private static final String ENTITY_ID = "static";

    public Static(Shape shape, Position position) {
        super(shape, true);
        inPosition(position);
    }

    @Override
    public void computeLoad() {

    }

    @Override
    public List<GlDrawable> getChildren() {
        return null;
    }

    @Override
    public String getId() {
        return ENTITY_ID;
    }
}
