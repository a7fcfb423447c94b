package app.level2;

import app.resource.ResourceBank;

import shape3d.ShapeManager3D;

import tileset.Dragger2;

/**
 * Loader that also holds the 2D shape store and the 3D shape store of the map that uses it, for
 * the levels it creates. Both stay null until their setters are called.
 */
public abstract class SettingsLevelDataLoader extends LevelDataLoader {
    private Dragger2 listener;
    private ShapeManager3D observer;

    public SettingsLevelDataLoader(ResourceBank manager) {
        super(manager);
    }

    protected final Dragger2 getListener() {
        return listener;
    }

    public void setListener(Dragger2 listener) {
        this.listener = listener;
    }

    public void setObserver(ShapeManager3D observer) {
        this.observer = observer;
    }
}
