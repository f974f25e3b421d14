/*
 * Reads a binary map file section by section and reports which solids lie near an entity. load
 * runs the parse in a fixed order: two metadata lines, the texture list, the region grid, the
 * solids, then the entities. Each section checks its own header line and starts where the previous
 * one stopped reading. Texture indices from the texture section are looked up when entity models
 * load. The region grid holds indices into the plain-solid array, and collisionMask marks those
 * indices in one reused int array.
 */
package com.jalrero.race2d.core.level;

import com.jalrero.race2d.core.game.Entities;
import com.jalrero.race2d.core.game.loader.ModelLoader;
import com.jalrero.race2d.core.geometry.Shape;
import com.jalrero.race2d.core.geometry.Tria;
import com.jalrero.race2d.core.geometry.Vertex;
import com.jalrero.race2d.core.model.Entity;
import com.jalrero.race2d.core.model.GlDrawable;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.model.Solid;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loads level and allows various computations for the Game Controller.
 * Using Level grid optimizes runtime collision detection.
 */
public class Level {
    /**
     * One grid square. Its entries index both the solids array and collisionMask, so each must be
     * below the number of plain solids.
     */
    private static class Cell { // Cell of the grid containing solid numbers
        final int[] solids;

        Cell(final int[] solids) {
            this.solids = solids;
        }
    }

    private String fileName, title, description;

    private Map<String, Integer> textureIndices;
    private GlDrawable[] solids, entities;
    private Solid[] finishTriggers;
    /**
     * Each entry is {x, y, angle} for one respawn, in file order.
     */
    private float[][] respawns;

    private float[] extents;

    /**
     * regions[n][m] covers world cell (startN + n, startM + m), where each cell is gridStep wide
     * in x and y.
     */
    private Cell[][] regions;
    private int startN, startM, sizeN, sizeM;
    private float gridStep;

    /**
     * One slot per plain solid, reused and overwritten by every collisionMask call.
     */
    private int[] collisionMask;

    /**
     * Reads only the title and description, then closes the stream. On any exception both become
     * "Empty" and the level is still returned, so this call never throws.
     */
    public Level loadMetaData(final InputStream stream) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(stream);
            loadMetaData(dataInputStream);
            dataInputStream.close();
        } catch (final Exception e) {
            e.printStackTrace();
            title = description = "Empty";
        }
        return this;
    }

    public Level withFileName(final String fileName) {
        // String.replace removes every ".map" occurrence, not only a suffix; "track.map" becomes
        // "track".
        this.fileName = fileName.replace(".map", "");
        return this;
    }

    public Level load(final InputStream stream, final ModelLoader modelLoader) throws Exception {
        final DataInputStream dataInputStream = new DataInputStream(stream);
        // The sections must follow this order, because each reader starts where the previous one
        // stopped.
        loadMetaData(dataInputStream);
        loadTextures(dataInputStream);
        loadRegions(dataInputStream);
        loadSolids(dataInputStream);
        loadEntities(dataInputStream, modelLoader);
        dataInputStream.close();

        // Both of these need solids, so they run after parsing.
        extents = computeExtents();

        collisionMask = new int[solids.length];

        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public GlDrawable[] getSolids() {
        return solids;
    }

    public GlDrawable[] getEntities() {
        return entities;
    }

    public Solid[] getFinishTriggers() {
        return finishTriggers;
    }

    public Map<String, Integer> getTextureIndices() {
        return textureIndices;
    }

    public float[] getFirstRespawn() {
        return respawns[0];
    }

    /**
     * Returns the shared array, so the next call overwrites an earlier result. An entry is 1 when
     * its solid is in the entity's cell, or in an edge neighbour the entity is close to; otherwise
     * it is 0.
     */
    public int[] collisionMask(final Entity entity) {
        for (int cII = 0; cII < collisionMask.length; cII++)
            collisionMask[cII] = 0;
        final Position pos = entity.position();
        // The threshold is in cell units. With generalSize 5 and gridStep 10 it is 0.3.
        final float closeThreshold = entity.generalSize() * 0.6f / gridStep;
        // floor puts negative coordinates in the right cell: x = -3 with step 10 gives n = -1,
        // where an int cast would give 0.
        final int n = (int) Math.floor(pos.x / gridStep);
        final int n1 = n - startN;
        final int m = (int) Math.floor(pos.y / gridStep);
        final int m1 = m - startM;
        // Outside the region grid the mask stays all zero.
        if (n1 < 0 || n1 > sizeN - 1 || m1 < 0 || m1 > sizeM - 1)
            return collisionMask;
        // This is the fraction of the way across the cell, in [0, 1). With step 10, x = 21 gives n
        // = 2 and 0.1, which is below 0.3, so the left neighbour is added. x = 25 gives 0.5, so
        // neither side neighbour is added.
        final float remainderThetaX = (pos.x - n * gridStep) / gridStep;
        final float remainderThetaY = (pos.y - m * gridStep) / gridStep;
        for (final int id : regions[n1][m1].solids) // Solids in the current cell
            collisionMask[id] = 1;
        if (remainderThetaX < closeThreshold && n1 > 0) // ...and the left neighbor when close to it
            for (final int id : regions[n1 - 1][m1].solids)
                collisionMask[id] = 1;
        if (remainderThetaX > 1f - closeThreshold && n1 < sizeN - 1) // so with the right
            for (final int id : regions[n1 + 1][m1].solids)
                collisionMask[id] = 1;
        if (remainderThetaY < closeThreshold && m1 > 0) // and so on
            for (final int id : regions[n1][m1 - 1].solids)
                collisionMask[id] = 1;
        // Only the four edge neighbours are checked, never the diagonal cells.
        if (remainderThetaY > 1f - closeThreshold && m1 < sizeM - 1) // and so on
            for (final int id : regions[n1][m1 + 1].solids)
                collisionMask[id] = 1;
        return collisionMask;
    }

    private void loadMetaData(final DataInputStream dataInputStream) throws Exception {
        // DataInputStream.readLine turns each byte into a char, stops at \n, \r or \r\n, and
        // returns null at end of stream.
        title = dataInputStream.readLine();
        description = dataInputStream.readLine();
    }

    private void loadTextures(final DataInputStream dataInputStream) throws Exception {
        if (!dataInputStream.readLine().equals("BEGIN_TEXTURES"))
            throw new RuntimeException("Error in map file: \"BEGIN_TEXTURES\" header not found.");
        // LinkedHashMap keeps file order. Each name maps to its zero-based position, so "grass"
        // then "road" give 0 and 1. A repeated name keeps its later position, and the counter
        // still advances.
        textureIndices = new LinkedHashMap<>();
        int index = 0;
        while (true) {
            final String name = dataInputStream.readLine();
            // If the stream ends before END_TEXTURES, readLine returns null and this call throws
            // NullPointerException.
            if (name.equals("END_TEXTURES"))
                break;
            textureIndices.put(name, index++);
        }
    }

    private void loadRegions(final DataInputStream dataInputStream) throws Exception {
        if (!dataInputStream.readLine().equals("REGIONS"))
            throw new RuntimeException("Error in map file: \"REGIONS\" header not found.");
        startN = dataInputStream.readInt();
        startM = dataInputStream.readInt();
        sizeN = dataInputStream.readInt();
        sizeM = dataInputStream.readInt();
        // Cell edge length in world units, which collisionMask divides by.
        gridStep = dataInputStream.readFloat();
        regions = new Cell[sizeN][sizeM];
        // Cells are stored with n outer and m inner. Each cell is a count followed by that many
        // solid indices.
        for (int n = 0; n < sizeN; n++) {
            for (int m = 0; m < sizeM; m++) {
                final int numSolids = dataInputStream.readInt();
                final int[] solids = new int[numSolids];
                for (int i = 0; i < numSolids; i++)
                    solids[i] = dataInputStream.readInt();
                regions[n][m] = new Cell(solids);
            }
        }
        dataInputStream.readLine(); // Line-end garbage
    }

    private void loadSolids(final DataInputStream dataInputStream) throws Exception {
        if (!dataInputStream.readLine().equals("SOLIDS"))
            throw new RuntimeException("Error in map file: \"SOLIDS\" header not found.");
        // Each record holds texture index, layer, type, x, y, angle and general size. Then come a
        // vertex count with x, y, s, t per vertex, and an index count with the indices.
        final int numSolids = dataInputStream.readInt();
        if (numSolids <= 0)
            throw new RuntimeException("Error in map file: no solids found.");
        final List<GlDrawable> solids = new LinkedList<>();
        final List<Solid> finishTriggers = new LinkedList<>();
        for (int sII = 0; sII < numSolids; sII++) {
            final int textureIndex = dataInputStream.readInt();
            final int layerId = dataInputStream.readInt();
            final int type = dataInputStream.readInt();
            final float posX = dataInputStream.readFloat();
            final float posY = dataInputStream.readFloat();
            final float angle = dataInputStream.readFloat();
            final float generalSize = dataInputStream.readFloat();
            final int numVertices = dataInputStream.readInt();
            final Vertex[] vertices = new Vertex[numVertices];
            for (int vII = 0; vII < numVertices; vII++) {
                final float x = dataInputStream.readFloat();
                final float y = dataInputStream.readFloat();
                final float s = dataInputStream.readFloat();
                final float t = dataInputStream.readFloat();
                vertices[vII] = new Vertex(x, y, s, t);
            }
            final int numIndices = dataInputStream.readInt();
            final int[] indices = new int[numIndices];
            for (int iII = 0; iII < numIndices; iII++) {
                indices[iII] = dataInputStream.readInt();
            }
            final Shape.Builder shapeBuilder = new Shape.Builder().withTextureIndex(textureIndex);
            // Every three indices make one triangle. If numIndices is not a multiple of 3, the
            // integer division drops the extra indices.
            for (int pII = 0; pII < numIndices / 3; pII++)
                shapeBuilder.withPolygon(new Tria(vertices[indices[pII * 3]], vertices[indices[pII * 3 + 1]],
                        vertices[indices[pII * 3 + 2]]));
            final Solid solid = new Solid.Builder().withModel(shapeBuilder.build()).inPosition(new Position(posX, posY, angle))
                    .onLayer(layerId).build();
            solid.setGeneralSize(generalSize);
            // Only type 0 solids enter the solids array, so region and mask indices count plain
            // solids alone, in file order.
            if (type == 0)
                solids.add(solid);
            else { // Typed solid, e.g. a finish trigger
                // A typed solid is kept only when its type maps to FINISH_TRIGGER; any other or
                // unknown type is read and then dropped.
                final Entities entityType = Entities.fromHashCode(type);
                if (entityType != null) {
                    solid.setType(entityType);
                    switch (entityType) {
                        case FINISH_TRIGGER:
                        finishTriggers.add(solid);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        dataInputStream.readLine(); // Line-end garbage
        // A file with only typed solids passes the count check but leaves solids empty; a file
        // with no finish trigger is rejected here.
        if (finishTriggers.isEmpty())
            throw new RuntimeException("There is no finish trigger in the map file.");
        this.solids = solids.toArray(new GlDrawable[0]);
        this.finishTriggers = finishTriggers.toArray(new Solid[0]);
    }

    private void loadEntities(final DataInputStream in, final ModelLoader modelLoader) throws Exception {
        if (!in.readLine().equals("ENTITIES"))
            throw new RuntimeException("Error in map file: \"ENTITIES\" header not found.");
        final int numEntities = in.readInt();
        if (numEntities <= 0)
            throw new RuntimeException("Error in map file: no entities found. At least respawn must be present.");
        final List<GlDrawable> entities = new LinkedList<>();
        final List<float[]> respawns = new LinkedList<>();
        for (int eII = 0; eII < numEntities; eII++) {
            // Each record is a name line, a boolean, the model file line when that boolean is
            // true, then x, y and angle.
            final String entityName = in.readLine();
            final boolean hasModel = in.readBoolean();
            String modelFileName = "";
            if (hasModel)
                modelFileName = in.readLine();
            final float posX = in.readFloat();
            final float posY = in.readFloat();
            final float angle = in.readFloat();
            in.readLine(); // Line-end garbage
            // Respawns keep only position and angle. A non-respawn entity without a model is
            // skipped, and so is one that Entities.build returns as null.
            if (entityName.equals("respawn"))
                respawns.add(new float[]{posX, posY, angle});
            else if (hasModel) {
                final Shape shape = modelLoader.loadFromMdl(modelFileName);
                // This lookup needs textureIndices, so loadTextures must run before this section.
                shape.setTextureIndex(textureIndices.get(shape.getTextureName()));
                final Entity entity = Entities.build(entityName, shape, new Position(posX, posY, angle));
                if (entity != null)
                    entities.add(entity);
            }
        }
        if (respawns.isEmpty())
            throw new RuntimeException("Error in map file: no respawns found.");
        this.respawns = respawns.toArray(new float[0][]);
        this.entities = entities.toArray(new GlDrawable[0]);
    }

    private float[] computeExtents() { // xmin, xmax, ymin, ymax
        // The start values of ±100000 act as sentinels; with no plain solids they are returned
        // unchanged.
        float extentXmin = 100000f, extentXmax = - 100000f, extentYmin = 100000f, extentYmax = - 100000f;
        for (final GlDrawable solid : solids) {
            // The cast holds because loadSolids puts only Solid instances into solids.
            final float[] extents = ((Solid) solid).extents();
            if (extents[0]  < extentXmin)
                extentXmin = extents[0];
            if (extents[1]  > extentXmax)
                extentXmax = extents[1];

            if (extents[2]  < extentYmin)
                extentYmin = extents[2];
            if (extents[3]  > extentYmax)
                extentYmax = extents[3];
        }
        return new float[]{extentXmin, extentXmax, extentYmin, extentYmax};
    }

    public void releaseBufferObjects() {
        for (final GlDrawable solid : solids)
            solid.releaseBufferObjects();
        for (final GlDrawable entity : entities)
            entity.releaseBufferObjects();
        // Triggers are released separately because they never enter the solids array.
        for (final Solid trigger : finishTriggers)
            trigger.releaseBufferObjects();
    }
}
