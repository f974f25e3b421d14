/*
 * A GLSurfaceView that, when built with a game, requests an OpenGL ES 2.0 context, attaches a
 * SceneRenderer that draws only on request, and passes touches to a TouchController. After the
 * first layout pass it gives the measured window size and scaled density to both, since HUD
 * placement and touch mapping need them. The constructors without a game leave the renderer null.
 */
package com.jalrero.race2d.platform.ui.rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.jalrero.race2d.core.game.Game;

public class SceneViewer extends GLSurfaceView {

    private final SceneRenderer renderer;
    private TouchController touchController;

    public SceneViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = null;
    }

    public SceneViewer(Context context) {
        super(context);
        renderer = null;
    }

    public SceneViewer(Context context, Game game) {
        super(context);

        // Must come before setRenderer, because the context version is fixed once a renderer is
        // attached.
        setEGLContextClientVersion(2);

        renderer = new SceneRenderer(context, game);
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called or when the surface is created or
        // resized.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        touchController = new TouchController();
        setOnTouchListener(touchController);

        // Since some elements in HUD can have coordinates in pixels
        // solution is needed to get current window dimensions when UI is initialised
        // at the first launch
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the size is passed once and
                // later layouts do not update it.
                SceneViewer.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                float winWidth = SceneViewer.this.getWidth();
                float winHeight = SceneViewer.this.getHeight();
                float displayScale = SceneViewer.this.getResources().getDisplayMetrics().scaledDensity;

                touchController.setWindowSize(winWidth, winHeight);
                renderer.initHudElements(displayScale, winWidth, winHeight);
            }
        });
    }

    void releaseBufferObjects() {
        renderer.releaseBufferObjects();
    }

}
