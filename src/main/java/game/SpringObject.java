package game;

import ads.item.FrameSprite;

import app.effects.DecorAttachment;
import app.scene5.SceneNode;

import game.launcher.Magnet;
import game.launcher.WorldScene;

/**
 * A spring: the bouncer body, drawn by its view, with the spring's top as a second sprite. The top
 * shows while the spring is released after a bounce (mode 100) and hides again when it resets.
 */
public class SpringObject extends Magnet {

    public SpringObject(WorldScene world, int type, int variant, DecorAttachment body, SceneNode view,
                        FrameSprite top) {
        super(world, type, variant, body, view);
        setChildAt(1, top);
        top.setEnabled(false);
    }

    public SpringObject(SpringObject other) {
        super(other);
    }

    /**
     * Two child slots: the view and the top.
     */
    @Override
    protected int getBodyKind() {
        return 2;
    }

    @Override
    public void onStateChanged(int delta) {
        super.onStateChanged(delta);
        SceneNode top = getChild(1);
        if (top != null) {
            top.setEnabled(getMode() == 100);
        }
    }

    @Override
    public Object copy() {
        return new SpringObject(this);
    }
}
