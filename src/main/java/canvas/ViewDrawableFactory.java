/*
 * A Renderer whose images come from a BitmapLoader and whose on-screen handles are
 * DrawableSurfaceViews inside ViewDrawGroups.
 */
package canvas;

import android.content.Context;

import ads.config.AppEngine;

import input.AndroidInputHandler;

import ads.item.Renderer;

import app.layout.Component;
import app.layout.Renderable;

import app.input.InputManager;

public class ViewDrawableFactory extends Renderer {
    private final Context context;

    public ViewDrawableFactory(AppEngine engine, Context context) {
        super(engine, new BitmapLoader(engine, context));
        this.context = context;
    }

    @Override
    protected Component createHandleFor(Renderable listener, InputManager inputManager, int flags) {
        // The input manager must be an AndroidInputHandler; the new group links itself to this
        // view.
        DrawableSurfaceView surfaceView = new DrawableSurfaceView(this.context, listener, (AndroidInputHandler) inputManager);
        return new ViewDrawGroup(this, surfaceView);
    }
}
