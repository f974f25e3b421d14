/*
 * Draws each game frame on the GL thread. It draws the player vehicle and the level's solids and
 * entities in world space, then the HUD and game events in window pixels, all with one shader
 * whose model, view and projection uniforms are rewritten for every object. initHudElements must
 * run before the first drawn frame, because the HUD panel and the window size are set only there.
 * onSurfaceCreated loads shaders, textures and fonts and sets resourcesReady, which gates
 * onDrawFrame, while releaseBufferObjects frees buffers and textures and clears that flag.
 */
package com.jalrero.race2d.platform.ui.rendering;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.jalrero.race2d.R;
import com.jalrero.race2d.core.control.Action;
import com.jalrero.race2d.core.control.Control;
import com.jalrero.race2d.core.game.Game;
import com.jalrero.race2d.core.game.content.ContentManager;
import com.jalrero.race2d.core.game.content.fonts.Font;
import com.jalrero.race2d.core.game.content.fonts.FontLayout;
import com.jalrero.race2d.core.game.logic.DriftEvent;
import com.jalrero.race2d.core.game.logic.Event;
import com.jalrero.race2d.core.game.logic.GearSpeedIndicator;
import com.jalrero.race2d.core.game.logic.Speedometer;
import com.jalrero.race2d.core.game.logic.TimerPanel;
import com.jalrero.race2d.core.game.logic.VanishingLabel;
import com.jalrero.race2d.core.geometry.Shape;
import com.jalrero.race2d.core.level.Level;
import com.jalrero.race2d.core.model.GlDrawable;
import com.jalrero.race2d.core.model.Position;
import com.jalrero.race2d.core.model.vehicle.Vehicle;
import com.jalrero.race2d.core.session.Session;
import com.jalrero.race2d.platform.config.ConfigParam;
import com.jalrero.race2d.platform.config.GameConfig;
import com.jalrero.race2d.platform.utils.ShaderUtil;

import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer {

    /**
     * Each vertex holds four floats, two position coordinates followed by two texture coordinates,
     * which gives the 16-byte stride and the buffer offsets 0 and 2 used when binding the
     * attributes.
     */
    private static final int COORDS_PER_VERTEX = 2;
    private static final int STRIDE_BYTES = 4 * Float.BYTES;

    /**
     * Nanosecond timestamps of the last two drawn frames; their difference advances the timers of
     * lasting events.
     */
    private long prevTimeStep;
    private long currTimeStep;

    /**
     * Half the width of the visible world in world units, so the projection spans x from -15 to
     * 15; the camera look-ahead also scales with it.
     */
    private final float visibleAreaSize = 15.0f;

    /**
     * Scratch matrices for model, view, world projection, translation, rotation and HUD
     * projection; tMatrix and rMatrix are rebuilt by every model and view computation, so they
     * carry nothing between calls.
     */
    private final float[] mMatrix = new float[16];
    private final float[] vMatrix = new float[16];
    private final float[] pMatrix = new float[16];
    private final float[] tMatrix = new float[16];
    private final float[] rMatrix = new float[16];
    private final float[] hpMatrix = new float[16];

    /**
     * Shader attribute and uniform locations, looked up again each time a surface is created.
     */
    private int mMatrixHandle;
    private int vMatrixHandle;
    private int pMatrixHandle;
    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;
    private int zLayerHandle;
    private int colorHandle;

    private CameraMode cameraMode;

    private Context context;
    private Game game;
    private Level level;
    private Vehicle playerVehicle;
    private GameEventProcessor gameEventProcessor;
    private ContentManager contentManager;
    private ShaderUtil.ShaderProgram program;
    private HudPanel hudPanel;
    private List<Event> lastingEvents;
    private Font currentFont;
    private FontLayout fontLayout;

    /**
     * Set once the GL surface has loaded its resources; while false, onDrawFrame draws nothing.
     */
    private boolean resourcesReady;

    private float displayScale;
    private float winWidth;
    private float winHeight;

    SceneRenderer(Context context, Game game) {
        this.context = context;
        this.contentManager = Session.contentManager();
        this.game = game;
        this.gameEventProcessor = new GameEventProcessor();
        this.game.subscribeOnGameEvents(this.gameEventProcessor);
        this.level = game.getLevel();
        this.playerVehicle = game.getPlayerVehicle();
        this.lastingEvents = new LinkedList<>();
        setupCamera();
        currentFont = Font.MONOSPACED;
    }

    /**
     * If CameraMode.fromValue rejects the configured value with IllegalArgumentException, the
     * camera falls back to following the vehicle.
     */
    private void setupCamera() {
        try {
            cameraMode = CameraMode.fromValue(GameConfig.get(ConfigParam.CAMERA_MODE));
        } catch (IllegalArgumentException e) {
            cameraMode = CameraMode.FOLLOWING_VEHICLE;
        }
    }

    /**
     * Builds an orthographic projection in which one unit is one pixel with the origin at the
     * bottom-left, so a 1080x1920 window maps x to 0..1080 and y to 0..1920; its depth range of
     * -10..10 matches the world projection.
     */
    void initHudElements(float displayScale, float winWidth, float winHeight) {
        this.hudPanel = new HudPanel(displayScale, winWidth, winHeight);
        this.displayScale = displayScale;
        this.winWidth = winWidth;
        this.winHeight = winHeight;
        Matrix.orthoM(hpMatrix, 0, 0, winWidth, 0, winHeight, -10, 10);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = ShaderUtil.setupShaders(context, R.raw.default_vert_shader,
                R.raw.default_frag_shader);
        setupShaderUniforms();

        contentManager = Session.contentManager();

        // Textures and fonts are uploaded here because this callback runs on the GL thread with a
        // current context, which uploads need.
        contentManager.loadTextures(game.getTextureNamesAsList());
        contentManager.loadHudTextures(HudTextures.getTextureFileNames());
        contentManager.loadFonts();
        fontLayout = contentManager.getFontLayout(currentFont);

        // With LEQUAL, a fragment at the same depth as one already drawn still passes, so a later
        // draw on the same layer appears over an earlier one; blending by source alpha lets
        // transparent texels show what lies beneath.
        glEnable(GL_DEPTH_TEST);
        glDepthFunc(GL_LEQUAL);
        gl.glEnable(GL_BLEND);
        gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glDepthMask(true);
        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        resourcesReady = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glViewport(0, 0, width, height);

        // hWinScale is height over width, which keeps world units square: at 1080x1920 it is about
        // 1.78, so y spans about -26.7..26.7 against x's -15..15. A height of zero or less is
        // treated as 1.
        float hWinScale = (float) (height <= 0 ? 1 : height) / width;
        Matrix.orthoM(pMatrix, 0, -visibleAreaSize, visibleAreaSize,
                -visibleAreaSize * hWinScale, visibleAreaSize * hWinScale, -10, 10);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (resourcesReady) {
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
            glUseProgram(program.program);

            // The world projection is re-uploaded every frame because renderHud replaces it with
            // the pixel projection, which would otherwise still be bound from the previous frame.
            updateCameraPosition();
            glUniformMatrix4fv(pMatrixHandle, 1, false, pMatrix, 0);

            renderPlayerVehicle();
            renderLevel();
            renderHud();
            // Events come after the HUD, so they are drawn with its identity view and pixel
            // projection, which places them in window coordinates.
            renderEvents();

            // The frame time is taken after drawing, so renderEvents uses the gap between the two
            // previous frames. On the first two frames the gap is 0.
            long now = System.nanoTime();
            // Without the zero check, the first frame's gap would be the whole nanoTime value
            // instead of 0.
            prevTimeStep = currTimeStep == 0 ? now : currTimeStep;
            currTimeStep = now;
        }
    }

    /**
     * Centres the camera 0.6 × 15 = 9 world units ahead of the vehicle along its heading alpha; a
     * vehicle at (10, 5) with alpha 0 gives a centre of (19, 5). In tied mode the world is also
     * rotated by -alpha, so the heading stays pointing along screen +x. The view is rotation times
     * translation, so the centre is first moved to the origin and the world is then turned about
     * it.
     */
    private void updateCameraPosition() {
        Position vehiclePosition = playerVehicle.position();
        float cx = vehiclePosition.x + (float) Math.cos(vehiclePosition.alpha) * 0.6f * visibleAreaSize;
        float cy = vehiclePosition.y + (float) Math.sin(vehiclePosition.alpha) * 0.6f * visibleAreaSize;

        Matrix.setIdentityM(rMatrix, 0);
        if (cameraMode == CameraMode.TIED_TO_VEHICLE) {
            Matrix.rotateM(rMatrix, 0, (float) Math.toDegrees(-vehiclePosition.alpha), 0.0f,0.0f,1.0f);
        }
        Matrix.setIdentityM(tMatrix, 0);
        Matrix.translateM(tMatrix, 0, -cx, -cy, 0);
        Matrix.multiplyMM(vMatrix, 0, rMatrix, 0, tMatrix, 0);
        glUniformMatrix4fv(vMatrixHandle, 1, false, vMatrix, 0);
    }

    private void renderLevel() {
        // Render solids
        for (GlDrawable solid : level.getSolids()) {
            // Passing -1 makes renderObject use the object's own texture from the content manager;
            // WHITE leaves the texture colours untinted.
            renderObject(solid, Color.WHITE, -1);
        }

        // Render entities
        for (GlDrawable entity : level.getEntities()) {
            renderObject(entity, Color.WHITE, -1);
        }
    }

    private void renderPlayerVehicle() {
        // Render wheels
        renderObject(playerVehicle.leftForwardWheel(), Color.BLACK, -1);
        renderObject(playerVehicle.rightForwardWheel(), Color.BLACK, -1);

        // Render chassis
        renderObject(playerVehicle, Color.WHITE, -1);
    }

    /**
     * The model matrix is translate times rotate, so the mesh turns about its own origin and is
     * then moved to (x, y); alpha is in radians and is converted to degrees for Matrix.rotateM. A
     * texId of -1 selects the content manager's texture for the object's texture index; any other
     * value is bound directly as a GL texture name, always on unit 0. Indices are read as unsigned
     * ints.
     */
    private void renderObject(GlDrawable object, int color, int texId) {
        final Position objectPosition = object.position();

        // Compute model matrix
        Matrix.setIdentityM(rMatrix, 0);
        Matrix.rotateM(rMatrix, 0, (float) Math.toDegrees(objectPosition.alpha), 0.0f,0.0f,1.0f);
        Matrix.setIdentityM(tMatrix, 0);
        Matrix.translateM(tMatrix, 0, objectPosition.x, objectPosition.y, 0);
        Matrix.multiplyMM(mMatrix, 0, tMatrix, 0, rMatrix, 0);
        glUniformMatrix4fv(mMatrixHandle, 1, false, mMatrix, 0);

        // Set drawing layer id
        glUniform1f(zLayerHandle, object.getLayerId());

        // Set color mask
        setColor(color);

        // Active texture unit
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, texId == -1 ? contentManager.getTextureGlId(object.getTextureIndex()) : texId);
        glUniform1i(textureHandle, 0);

        // Retrieve buffer object
        final FloatBuffer vertexBuffer = object.getVertexBuffer();

        // Prepare the triangle coordinate data
        glEnableVertexAttribArray(positionHandle);
        // Both attributes read the same interleaved buffer: setting its position to 0 or 2 picks
        // the first float of each pair, and the shared stride steps to the next vertex.
        glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GL_FLOAT, false,
                STRIDE_BYTES, vertexBuffer.position(0));

        // Prepare the triangle texture coordinates data
        glEnableVertexAttribArray(texCoordHandle);
        glVertexAttribPointer(texCoordHandle, COORDS_PER_VERTEX, GL_FLOAT, false,
                STRIDE_BYTES, vertexBuffer.position(2));

        // Draw the triangles
        glDrawElements(GL_TRIANGLES, object.numElements(), GL_UNSIGNED_INT,
                object.getIndexBuffer().position(0));
    }

    /**
     * Renders the HUD elements in window coordinates
     */
    private void renderHud() {
        // Reset view matrix
        Matrix.setIdentityM(vMatrix, 0);
        glUniformMatrix4fv(vMatrixHandle, 1, false, vMatrix, 0);
        // The pixel projection stays bound through renderEvents and is replaced only at the start
        // of the next frame.
        glUniformMatrix4fv(pMatrixHandle, 1, false, hpMatrix, 0);

        // Elements are drawn layout by layout, in the map's iteration order.
        for (Map.Entry<HudLayout, List<HudDrawable>> hudSet
                : hudPanel.content().entrySet()) {

            for (HudDrawable hudElement : hudSet.getValue()) {
                renderHudElement(hudElement);
            }
        }
    }

    /**
     * Static elements use their vertex buffer as-is with an identity model matrix, so their
     * vertices are drawn straight in window pixels. Animated elements take a position from
     * computeAnimation, fed the current control value of their action, and are rotated and
     * translated like world objects. Textures always come from the HUD texture set.
     */
    private void renderHudElement(final HudDrawable hudElement) {
        final Shape object = hudElement.shape();

        Matrix.setIdentityM(mMatrix, 0);
        FloatBuffer vertexBuffer;
        if (hudElement.isAnimated()) {
            Position elementPosition = hudElement.computeAnimation(Control.get(hudElement.action()));

            // Compute model matrix
            Matrix.setIdentityM(rMatrix, 0);
            Matrix.rotateM(rMatrix, 0, (float) Math.toDegrees(elementPosition.alpha), 0.0f, 0.0f, 1.0f);
            Matrix.setIdentityM(tMatrix, 0);
            Matrix.translateM(tMatrix, 0, elementPosition.x, elementPosition.y, 0);
            Matrix.multiplyMM(mMatrix, 0, tMatrix, 0, rMatrix, 0);
            vertexBuffer = object.getVertexBuffer();
        } else {
            vertexBuffer = object.getVertexBufferAsIs();
        }
        glUniformMatrix4fv(mMatrixHandle, 1, false, mMatrix, 0);

        // Set drawing layer id
        glUniform1f(zLayerHandle, hudElement.zLayer());

        // Set color mask
        setColor(hudElement.color());

        // Active texture unit
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, contentManager.getHudTextureGlId(hudElement.getTextureId()));
        glUniform1i(textureHandle, 0);

        // Prepare the triangle coordinate data
        glEnableVertexAttribArray(positionHandle);
        glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GL_FLOAT, false,
                STRIDE_BYTES, vertexBuffer.position(0));

        // Prepare the triangle texture coordinates data
        glEnableVertexAttribArray(texCoordHandle);
        glVertexAttribPointer(texCoordHandle, COORDS_PER_VERTEX, GL_FLOAT, false,
                STRIDE_BYTES, vertexBuffer.position(2));

        // Draw the triangles
        glDrawElements(GL_TRIANGLES, object.numElements(), GL_UNSIGNED_INT,
                object.getIndexBufferAsIs().position(0));
    }

    /**
     * Renders events from game logic.
     */
    private void renderEvents() {
        // Drains the event queue first: instant events are drawn once and dropped, lasting ones
        // are kept. Every kept event is then drawn and its timer advanced by the previous frame
        // gap in seconds, so a gap of 16,666,667 ns adds about 0.0167 s. Expired events are
        // cleaned up and removed through the iterator, which allows removal while looping.
        Event event;
        while ((event = gameEventProcessor.requestEvent()) != null) {
            if (event.isInstant()) {
                renderEvent(event);
            } else {
                lastingEvents.add(event);
            }
        }

        Iterator<Event> iter = lastingEvents.iterator();
        while (iter.hasNext()) {
            event = iter.next();
            renderEvent(event);
            event.incrementCurrentTimeSeconds((float) ((double) (currTimeStep - prevTimeStep) / 1_000_000_000));
            if (event.hasExpired()) {
                event.cleanUp();
                iter.remove();
            }
        }
    }

    /**
     * Each known event type is initialised on its first draw with the window size and a font
     * layout, then refreshed from its data source and drawn with its own colour and texture.
     * Labels use the current font; the other types use the monospaced layout. Any other event type
     * draws nothing.
     */
    private void renderEvent(Event event) {
        if (event instanceof VanishingLabel) {
            VanishingLabel label = (VanishingLabel) event;
            if (!label.isInitialized()) {
                label.initialize(displayScale, winWidth, winHeight, fontLayout);
            }
            renderObject(label, label.getColor(), label.getTextureId());
        } else if (event instanceof TimerPanel) {
            TimerPanel timer = (TimerPanel) event;
            if (!timer.isInitialized()) {
                timer.initialize(displayScale, winWidth, winHeight, contentManager.getFontLayout(Font.MONOSPACED));
            }
            timer.updatePanelTime();
            renderObject(timer, timer.getColor(), timer.getTextureId());
        } else if (event instanceof Speedometer) {
            Speedometer speedometer = (Speedometer) event;
            if (!speedometer.isInitialized()) {
                speedometer.initialize(displayScale, winWidth, winHeight, contentManager.getFontLayout(Font.MONOSPACED));
            }
            // The speedometer shows the control value DATA__VELOCITY, truncated to an int.
            speedometer.updateVelocity((int) Control.get(Action.DATA__VELOCITY));
            renderObject(speedometer, speedometer.getColor(), speedometer.getTextureId());
        } else if (event instanceof GearSpeedIndicator) {
            GearSpeedIndicator indicator = (GearSpeedIndicator) event;
            if (!indicator.isInitialized()) {
                indicator.initialize(displayScale, winWidth, winHeight, contentManager.getFontLayout(Font.MONOSPACED));
            }
            // The gear indicator shows the control value SPEED, truncated to an int.
            indicator.updateGearSpeed((int) Control.get(Action.SPEED));
            renderObject(indicator, indicator.getColor(), indicator.getTextureId());
        } else if (event instanceof DriftEvent) {
            DriftEvent driftEvent = (DriftEvent) event;
            if (!driftEvent.isInitialized()) {
                driftEvent.initialize(displayScale, winWidth, winHeight, contentManager.getFontLayout(Font.MONOSPACED));
            }
            // A drift event is drawn only while the player vehicle is drifting; as a lasting
            // event, its timer keeps running even when hidden.
            if (playerVehicle.isOnDrift()) {
                renderObject(driftEvent, driftEvent.getColor(), driftEvent.getTextureId());
            }
        }
    }

    /**
     * Sets the color mask for the drawing element
     */
    private void setColor(int color) {
        // Each 0..255 channel is scaled to 0..1, so Color.BLACK becomes (0, 0, 0, 1) and
        // Color.WHITE becomes (1, 1, 1, 1).
        float red = Color.red(color) / 255.0f;
        float green = Color.green(color) / 255.0f;
        float blue = Color.blue(color) / 255.0f;
        float alpha = Color.alpha(color) / 255.0f;
        glUniform4f(colorHandle, red, green, blue, alpha);
    }

    private void setupShaderUniforms() {
        // These names must match the shader's variables; a name the program lacks yields -1, and
        // GL ignores uniform uploads to location -1.
        positionHandle = glGetAttribLocation(program.program, "position");
        texCoordHandle = glGetAttribLocation(program.program, "texCoords");
        zLayerHandle = glGetUniformLocation(program.program, "zLayer");
        textureHandle = glGetUniformLocation(program.program, "texture");
        colorHandle = glGetUniformLocation(program.program, "color");
        mMatrixHandle = glGetUniformLocation(program.program, "model");
        vMatrixHandle = glGetUniformLocation(program.program, "view");
        pMatrixHandle = glGetUniformLocation(program.program, "projection");
    }

    /**
     * GL deletes must run on the GL thread with the context current. Clearing resourcesReady stops
     * drawing until onSurfaceCreated reloads everything.
     */
    void releaseBufferObjects() {
        playerVehicle.releaseBufferObjects();
        level.releaseBufferObjects();
        hudPanel.releaseBufferObjects();

        // Delete all entity textures
        int[] textures = contentManager.getTextures();
        glDeleteTextures(textures.length, textures, 0);

        // Delete all HUD textures
        int[] hudTextures = contentManager.getHudTextures();
        glDeleteTextures(hudTextures.length, hudTextures, 0);

        // Delete all font textures
        int[] fontTextures = contentManager.getFontTextures();
        glDeleteTextures(fontTextures.length, fontTextures, 0);

        resourcesReady = false;
    }

}
