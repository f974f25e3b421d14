/*
 * Immovable entity built through a Builder that rejects a missing or empty shape, a missing
 * position and an unset layer. computeLoad adds nothing, so it never contributes forces. Its
 * Entities type is set separately and stays null until setType is called.
 */
package com.jalrero.race2d.core.model;

import com.jalrero.race2d.core.game.Entities;
import com.jalrero.race2d.core.geometry.Shape;

import java.util.List;

public class Solid extends Entity{

    private Entities type;

    private Solid(Builder builder) {
        // Always static; the builder's Position object is shared with this entity.
        super(builder.shape, true);
        inPosition(builder.position);
        setLayerId(builder.layerId);
    }

    public Entities getType() {
        return type;
    }

    public void setType(Entities type) {
        this.type = type;
    }

    //region Entity
    @Override
    public void computeLoad() {

    }
    //endregion

    //region GlDrawable
    @Override
    public List<GlDrawable> getChildren() {
        return null;
    }
    //endregion

    //region Entity
    @Override
    public String getId() {
        return "";
    }
    //endregion

    public static class Builder {

        private Shape shape;
        private Position position;
        /**
         * -2 marks the layer as not set; verifyParams accepts -1 and above.
         */
        private int layerId = -2;

        public Builder() {

        }

        public Builder withModel(Shape shape){
            // Empty shapes are rejected here, so build only has to check for null.
            if (shape.isEmpty()) {
                throw new RuntimeException("Model for solid contains no vertices.");
            }

            this.shape = shape;
            return this;
        }

        public Builder inPosition(Position position) {
            this.position = position;
            return this;
        }

        public Builder onLayer(int layerId){
            this.layerId = layerId;
            return this;
        }

        /**
         * verifyParams runs first, so a Solid is never constructed with a null shape or position.
         */
        public Solid build(){
            verifyParams();
            return new Solid(this);
        }

        private void verifyParams(){
            if (shape == null) {
                throw new RuntimeException("Model is not defined for solid.");
            }

            if (position == null) {
                throw new RuntimeException("Position is not defined for solid.");
            }

            if (layerId < -1) {
                throw new RuntimeException("Layer is not defined for solid");
            }
        }
    }
}
