package com.jalrero.race2d.core.game;

import com.jalrero.race2d.core.game.content.ContentManager;
import com.jalrero.race2d.core.game.logic.Controller;
import com.jalrero.race2d.core.game.logic.GameEventListener;
import com.jalrero.race2d.core.game.logic.GameMode;
import com.jalrero.race2d.core.level.Grid;
import com.jalrero.race2d.core.level.Level;
import com.jalrero.race2d.core.math.Compute;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.model.vehicle.Vehicle;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.player.Record;
import com.jalrero.race2d.core.vehicles.Brand;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The top-level game-mechanics class which brings together all main game
 * elements into one structure. It imports a game controller for arranging the
 * game flow and acts as the interface for any game client.
 *
 */
public class Game {

    private String model;
    private Brand brand;

    private GameMode mode;

    /*
     * player
     */
    private Player player;

    private ContentManager contentManager;

    /*
     * controller
     */
    private Controller controller;

    /*
     * game world content, including level, grid, player vehicle
     */
    private Map<Contents, Object> content;

    /*
     * texture names mapped to their indices, in insertion order
     */
    private Map<String, Integer> textureNames;

    /*
     * once the game is finished, the finish is not processed again
     */
    private boolean gameFinished;

    /**
     * Mode must supply a controller; any failure there aborts construction, and the controller
     * starts with a start delay of 5.
     */
    public Game(Player player, ContentManager contentManager, GameMode mode) {
        this.player = player;
        this.contentManager = contentManager;
        this.mode = mode;
        this.content = new HashMap<>();
        this.textureNames = new LinkedHashMap<>();

        try {
            controller = mode.loadController();
            // The controller keeps this game reference, so it sees a partly built Game whose
            // content map is still empty.
            controller.init(this, 5);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to load game controller.");
        }
    }

    /**
     * Loading order matters: the vehicle reads the level respawn, so the level must be in place
     * first. Exceptions are printed and swallowed, so later getters may return null.
     */
    public void load(String levelId, Brand carBrand, String carModel) {
        brand = carBrand;
        model = carModel;
        try {
            loadLevel(levelId);
            loadGrid();
            loadPlayerVehicle(carBrand, carModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(OnFinishListener finishListener) {
        player.setOnFinishListener(finishListener);
        controller.start();
    }

    public GameMode mode() {
        return mode;
    }

    public void setStartDelay(int startDelay) {
        // Re-initialises the controller with a new delay instead of only changing a field.
        controller.init(this, startDelay);
    }

    public void setOnPause(boolean pause) {
        if (pause)
            controller.pause();
        else
            controller.resume();
    }

    public void triggerFinish() {
        // Guarded so a second finish trigger neither stops the controller again nor saves a second
        // record.
        if (!gameFinished) {
            // elapsed time in nanoseconds, converted to seconds
            long elapsedNanos = controller.finish();
            // Nanoseconds to seconds, then three decimals: 83 456 789 012 ns becomes 83.457 s.
            float elapsedTimeSeconds = (float) (elapsedNanos / 1e9d);
            elapsedTimeSeconds = Compute.round(elapsedTimeSeconds, 3);

            gameFinished = true;
            Record elapsedTimeRecord = new Record(Record.LOCAL,
                    getLevel(), elapsedTimeSeconds, mode, brand, model);
            applyScore(elapsedTimeRecord);
            player.saveRecordLocally(elapsedTimeRecord);
        }
    }

    private void applyScore(Record record) {
        switch (mode) {
            case SINGLE:
                // Score is the raw bit pattern of 1/time; for positive floats the bits grow with
                // the value, so a shorter time gives a larger int. Other modes leave the score
                // unset.
                int score = Float.floatToIntBits(1f / record.getTime());
                record.withScore(score);
                break;
        }
    }

    public void subscribeOnGameEvents(GameEventListener eventsListener) {
        controller.subscribe(eventsListener);
    }

    public void cleanUpController() {
        controller.cleanUp();
    }

    /**
     * Method provides the map of loaded scene objects.
     *
     * @return map of scene objects
     * @see Contents
     */
    public Map<Contents, Object> getContent() {
        return content;
    }

    /**
     * Method loads the level. The level is a big and complicated scene that
     * contains the track, roads, slanted and other features and its textures.
     *
     * @param levelId the level name
     */
    private void loadLevel(String levelId) {
        Level level = contentManager.loadLevel(levelId);
        // Level textures go in first, so their indices stay as the level assigned them.
        textureNames.putAll(level.getTextureIndices());
        content.put(Contents.LEVEL, level);
    }

    /**
     * Getter for the entire current level instance. If level was not loaded it
     * will return {@code null}.
     *
     * @return current level
     * @see Level
     */
    public Level getLevel() {
        return (Level) content.get(Contents.LEVEL);
    }

    /**
     * Method creates the grid which is an arrangement of starting positions on
     * the level.
     *
     * @see Grid
     */
    private void loadGrid() {
        // Fixed grid of 10 positions with 5f spacing parameter, independent of the level.
        Grid grid = new Grid(10, 5f);
        content.put(Contents.GRID, grid);
    }

    /**
     * Getter for the entire current grid instance. If was not loaded it will
     * return {@code null}.
     *
     * @return current grid
     * @see Grid
     */
    public Grid getGrid() {
        return (Grid) content.get(Contents.GRID);
    }

    /**
     * Unknown names are appended with the next free index; with 3 names stored, a new one gets 2+1
     * = 3, matching its order in getTextureNamesAsList.
     */
    public int getTextureId(String textureName) {
        Integer idx = textureNames.get(textureName);
        if (idx == null) {
            idx = textureNames.size();
            textureNames.put(textureName, idx);
            return idx;
        } else {
            return idx;
        }
    }

    /**
     * Method loads the player vehicle. The vehicle is a ready-to-drive object
     * that has all needed for physics-model-computations components: chassis,
     * center of gravity, wheels, brakes, engine, mass, and all loaded textures
     * of its component parts.
     *
     */
    private void loadPlayerVehicle(Brand brand, String modelTitle) {
        Vehicle vehicle = null;
        try {
            vehicle = contentManager.loadPlayerVehicle(this, brand, modelTitle);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure no vehicle is stored and getPlayerVehicle returns null.
            return;
        }
        content.put(Contents.PLAYER_VEHICLE, vehicle);
        // Places the vehicle at the first respawn point: x, y, then heading angle.
        float[] start = getLevel().getFirstRespawn();
        Position position = vehicle.position();
        position.x = start[0];
        position.y = start[1];
        position.alpha = start[2];
    }

    /**
     * Getter for the entire current player vehicle instance. If was not loaded
     * it will return {@code null}
     *
     * @return the current player vehicle
     */
    public Vehicle getPlayerVehicle() {
        return (Vehicle) content.get(Contents.PLAYER_VEHICLE);
    }

    public String[] getTextureNamesAsList() {
        // Names come out in insertion order, so array position equals texture id and loaders can
        // index by it.
        return textureNames.keySet().toArray(new String[]{});
    }

}
