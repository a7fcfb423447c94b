/*
 * Hosts a GLSurfaceView that acts as its own renderer, and hands EGL config, context and
 * window-surface creation and release to the GraphicsSystem. SurfaceHolder callbacks set
 * surfaceReady, which gates the per-frame tick in onDrawFrame and is also what isReady reports. A
 * size change reaches the attached ViewDrawGroup and the listener only when LayoutUtils accepts it
 * for the orientation declared for the activity. Focus and visibility changes call release on the
 * listener while the view is shown and reset otherwise. Key, touch and generic motion events go to
 * the AndroidInputHandler.
 */
package rendering;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import app.layout.LayoutUtils;
import app.layout.Renderable;

import app.resid.ResourceIds;

import ads.config.AppEngine;

import buffers.GraphicsSystem;

import canvas.ViewDrawGroup;

import input.AndroidInputHandler;

import host.ActivityHost;

import display.OrientationMapper;
import display.RenderSurface;

public class GlRenderSurfaceView extends android.opengl.GLSurfaceView implements SurfaceHolder.Callback, RenderSurface, GLSurfaceView.Renderer, GLSurfaceView.EGLConfigChooser, GLSurfaceView.EGLContextFactory, GLSurfaceView.EGLWindowSurfaceFactory  {

    private final GraphicsSystem engine;
    private final ActivityHost host;

    private Renderable listener;
    private ViewDrawGroup drawSurface;
    private SurfaceHolder surfaceHolder;

    private AndroidInputHandler inputHandler;
    /**
     * Holds -1 until the activity's declared orientation is read in the constructor, and stays -1
     * if that lookup fails.
     */
    private int screenOrientation = -1;
    /**
     * Written by SurfaceHolder callbacks on the UI thread and read by onDrawFrame on the GL
     * thread.
     */
    private boolean surfaceReady;

    public GlRenderSurfaceView(ActivityHost host, GraphicsSystem engine, Renderable listener, AndroidInputHandler inputHandler) {
        super(host.getActivity().getApplicationContext());

        this.host = host;
        this.engine = engine;

        this.listener = listener;
        this.inputHandler = inputHandler;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);

        setId(ResourceIds.fromString("BOBW"));

        // These EGL factories must be set before setRenderer, because GLSurfaceView rejects them
        // once its render thread exists.
        setEGLConfigChooser(this);
        setEGLContextFactory(this);
        setEGLWindowSurfaceFactory(this);

        setRenderer(this);
        // In continuous mode, onDrawFrame runs in a loop whether or not anything changed, so the
        // check at its start decides whether a frame is ticked.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        Activity activity = host.getActivity();
        try {
            // Reads screenOrientation from the activity's manifest entry and maps it through
            // OrientationMapper, for later use in surfaceChanged.
            screenOrientation = OrientationMapper.map(activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            // the orientation stays unknown (-1)
        }
    }

    @Override
    public boolean isReady() {
        return surfaceReady;
    }

    @Override
    public void drawFrame() {
        // Frames are drawn by the GL thread (onDrawFrame), never on request.
    }

    @Override
    public void resumeRendering() {
        onResume();
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl10, EGLDisplay eglDisplay) {
        // The engine supplies the config, context and surface, and the casts assume it returns the
        // matching EGL types.
        return (EGLConfig) engine.getBoundValue(egl10, eglDisplay);
    }

    @Override
    public EGLContext createContext(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        return (EGLContext) engine.createSurfaceFromValues(egl10, eglDisplay, eglConfig);
    }

    @Override
    public EGLSurface createWindowSurface(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig eglConfig, Object o) {
        return (EGLSurface) engine.createStateFromValues(egl10, eglDisplay, eglConfig, o);
    }

    @Override
    public final boolean isDrawEnabled() {
        return true;
    }

    @Override
    public void destroyContext(EGL10 egl10, EGLDisplay eglDisplay, EGLContext eglContext) {
        engine.releaseSurfaceFromValues(egl10, eglDisplay, eglContext);
    }

    @Override
    public void destroySurface(EGL10 egl10, EGLDisplay eglDisplay, EGLSurface eglSurface) {
        engine.releaseStateFromValues(egl10, eglDisplay, eglSurface);
    }

    @Override
    public void pauseRendering() {
        onPause();
    }

    @Override
    public Renderable getListener() {
        return listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) { }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Skips the tick until a surface exists and the host has asked for drawing. A listener
        // that is not an AppEngine is never ticked.
        if (!surfaceReady || !host.isDrawRequested()) return;
        if (listener instanceof AppEngine)
            ((AppEngine)listener).tickFrame();
    }

    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);

        // When the view is shown the listener is released, and when it is hidden the listener is
        // reset.
        if (isShown())
            listener.release();
        else
            listener.reset();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return inputHandler.handleGenericMotion(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return inputHandler.handleKeyEvent(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return inputHandler.handleKeyUp(keyCode, event);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) { }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) { }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events are always reported as consumed, whatever the handler does with them.
        inputHandler.handleTouchEvent(event);
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Applies the same shown/hidden rule as onFocusChanged, this time on window visibility
        // changes.
        if (isShown())
            listener.release();
        else
            listener.reset();
    }

    @Override
    public void setDrawSurface(ViewDrawGroup controller) {
        drawSurface = controller;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The super call forwards the new size to GLSurfaceView's render thread, so it must run
        // even when the size is rejected below.
        super.surfaceChanged(surfaceHolder, format, width, height);

        // surfaceReady is set before the threshold test, so a rejected size still lets frames be
        // drawn.
        surfaceReady = true;
        boolean passesThreshold = LayoutUtils.passesThreshold(screenOrientation, width, height);

        if (!passesThreshold) return;
        if (drawSurface != null)
            drawSurface.onSurfaceChanged(width, height);

        listener.resize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        super.surfaceCreated(surfaceHolder);

        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        super.surfaceDestroyed(surfaceHolder);

        // Cleared after the super call, which is where GLSurfaceView stops its use of the surface,
        // so later frames are skipped until the surface exists again.
        surfaceReady = false;

        if (drawSurface != null)
            drawSurface.onSurfaceDestroyed();
    }
}
