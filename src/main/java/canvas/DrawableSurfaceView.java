/*
 * A SurfaceView that the renderer paints by locking its surface canvas. Surface callbacks keep
 * surfaceReady and pass size changes and teardown to the ViewDrawGroup given by setDrawSurface;
 * drawFrame paints through that group's target only while ready. Key, touch and generic motion
 * events go to the AndroidInputHandler, and focus or visibility changes release or reset the
 * listener.
 */
package canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import input.AndroidInputHandler;

import app.layout.Renderable;

import app.resid.ResourceIds;

import display.RenderSurface;
import log.Log;

public class DrawableSurfaceView extends SurfaceView implements SurfaceHolder.Callback, RenderSurface {
    private ViewDrawGroup drawSurface;
    private SurfaceHolder holder;
    private AndroidInputHandler inputHandler;
    private Renderable listener;
    private boolean notifySizeChanged = true;
    private boolean surfaceReady;

    public DrawableSurfaceView(Context context, Renderable listener, AndroidInputHandler handler) {
        super(context);
        this.listener = listener;
        this.inputHandler = handler;
        this.holder = getHolder();
        this.holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The id comes from a fixed string through ResourceIds.
        setId(ResourceIds.fromString("BOBW"));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surfaceChanged also counts as ready, and the draw group hears of the new size before the
        // listener resizes.
        this.surfaceReady = true;
        ViewDrawGroup viewDrawGroup = this.drawSurface;
        if (viewDrawGroup != null) {
            viewDrawGroup.onSurfaceChanged(width, height);
        }
        if (this.notifySizeChanged) {
            this.listener.resize(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so drawFrame stops locking the canvas once the surface is gone.
        this.surfaceReady = false;
        ViewDrawGroup viewDrawGroup = this.drawSurface;
        if (viewDrawGroup != null) {
            viewDrawGroup.onSurfaceDestroyed();
        }
    }

    @Override
    public boolean isReady() {
        return this.surfaceReady;
    }

    @Override
    public boolean isDrawEnabled() {
        // Frames come from drawFrame on the holder's canvas, not from onDraw.
        return false;
    }

    @Override
    public void drawFrame() {
        Canvas canvas = null;
        if (isReady()) {
            try {
                // lockCanvas can return null, in which case nothing is drawn or posted; drawing
                // holds the holder's monitor.
                canvas = this.holder.lockCanvas();
                if (canvas != null) {
                    synchronized (this.holder) {
                        drawTo(canvas);
                    }
                }
                // Returns without posting only when no canvas was locked; a locked one is posted
                // after the try.
                if (canvas == null) {
                    return;
                }
            } catch (Exception e) {
                // Any Exception thrown while drawing is logged, and the locked canvas is still
                // posted below so that the surface is unlocked.
                Log.logMessage("DrawableSurfaceView", "drawFrame", e.toString());
                if (canvas == null) {
                    return;
                }
            } catch (Throwable th) {
                // Errors and other non-Exception throwables still unlock and post the canvas
                // before being rethrown.
                if (canvas != null) {
                    this.holder.unlockCanvasAndPost(canvas);
                }
                throw th;
            }
            this.holder.unlockCanvasAndPost(canvas);
        }
    }

    public void drawTo(Canvas canvas) {
        // Needs setDrawSurface to have run, as ViewDrawGroup's constructor does for this view;
        // before that drawSurface is null.
        this.drawSurface.getTarget().dispatch(this.drawSurface, canvas, this.listener);
    }

    @Override
    public Renderable getListener() {
        return this.listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void pauseRendering() {
    }

    @Override
    public void resumeRendering() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // A shown view releases the listener and a hidden one resets it, the same rule used on
        // window visibility changes.
        if (isShown()) {
            this.listener.release();
        } else {
            this.listener.reset();
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        return this.inputHandler.handleGenericMotion(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.inputHandler.handleKeyEvent(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.inputHandler.handleKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.inputHandler.handleTouchEvent(event);
        // Touch events are always reported as consumed, whatever the handler does.
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (isShown()) {
            this.listener.release();
        } else {
            this.listener.reset();
        }
    }

    @Override
    public void setDrawSurface(ViewDrawGroup drawSurface) {
        this.drawSurface = drawSurface;
    }
}
