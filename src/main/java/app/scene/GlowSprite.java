/*
 * Places a glow at the pointer on each collision, tints it by pointer type and age, and dims it
 * near the edges of the collided bounds. All instances share one static box, which is reported as
 * their combined bounds whatever the children are. A null pointer disables the node. Otherwise the
 * node is enabled and its root node gets the color in channel 0 when it is a ChannelNode.
 */
package app.scene;

import ads.config.AppEngine;
import ads.item.BorderShape;
import ads.loader.TimedNode;
import app.geom3d.BoundingBox;
import app.input.Pointer;
import app.layout.ChannelNode;
import app.layout.ColorUtil;
import app.scene5.SceneNode;

/**
 * Glow that follows a pointer and fades out near the edges of the bounds.
 */
public class GlowSprite extends TimedNode {

    /**
     * Created lazily by the first constructor and never rebuilt, so its size follows the UI scale
     * of the first instance's screen.
     */
    private static BoundingBox glowImage;

    public GlowSprite(MenuScreen offscreen,
           int capacity, int colToMove, SceneNode anchor) {
        super(offscreen, capacity, colToMove);
        setAt(2, 128);
        initCapacity(1, false);
        if (glowImage == null) {
            glowImage = new BoundingBox();
            // The box is a square centered on the origin with a half-side five times the UI scale;
            // a UI scale of 2 gives -10 to 10 on both axes.
            float scale = offscreen.getUiScale();
            scale *= 5;
            glowImage.setFromRect2D(
                    -scale,
                    -scale, scale, scale);
        }
        if (anchor != null) {
            // A BorderShape anchor swaps flag 128 in word 2, set just above, for flag 4; any other
            // anchor keeps 128.
            if (anchor instanceof BorderShape) {
                clearAt(2, 128);
                setAt(2, 4);
            }
            setFirstChild(anchor);
        }
    }

    @Override
    protected BoundingBox combineBounds(
            BoundingBox curBounds, BoundingBox next) {
        // Both arguments are ignored, so every instance reports the same shared box.
        return glowImage;
    }

    @Override
    public void onCollide(Pointer ptr, long time, BoundingBox nBounds) {
        super.onCollide(ptr, time, nBounds);
        int color = 0;
        float strength = 1.0f;
        if (ptr == null) {
            setEnabledIfChanged(false);
        } else {
            getRootNode().setBoundsNode(glowImage);
            float x = ptr.getX();
            float y = ptr.getY();
            // The translation is relative to the bounds' minimum corner; pointer (150, 80) with
            // minimum (100, 50) gives (50, 30).
            x -= nBounds.minX;
            y -= nBounds.minY;
            getTransformSynced().setTranslation(x, y, 0);

            int slot = ptr.getCurrentType();
            // Any of these type bits gives red. Otherwise the color is yellow only for a pointer
            // younger than 66 ms, and it stays 0 for anything older.
            if ((slot & 0x290) != 0) {
                color = 0xffff0000;
            } else {
                int delay = (int) (time - ptr.getTimestamp());
                if (delay < 66) {
                    color = 0xffffff00;
                    if (delay > 66) {
                        int ms = delay - 66;
                        strength = 1.0f - ms / 0.f;
                    }
                }
            }

            AppEngine layers = getOwner().getContext();
            if (layers.isFeatureSetReady()
                    && !layers.getInputManager().containsAny(16)) {
                // fade out within the outer quarter of the bounds
                x = nBounds.normalizedX(x);
                // Normalized x of 0.1 gives strength 0.4; 0.9 becomes 0.1 and also gives 0.4. The
                // lower of the x and y results wins.
                if (x < 0.25f) {
                    strength = Math.min(strength,
                            Math.max(0, x / 0.25f));
                } else if (x >= 0.75f) {
                    x = 1 - x;
                    strength = Math.min(strength,
                            Math.max(0, x / 0.25f));
                }
                y = nBounds.normalizedY(y);
                if (y < 0.25f) {
                    // x is reused as a temporary here because the translation was already set from
                    // it.
                    x = Math.max(0, y / 0.25f);
                    strength = Math.min(strength, x);
                } else if (y >= 0.75f) {
                    x = 1 - y;
                    x = Math.max(0, x / 0.25f);
                    strength = Math.min(strength, x);
                }
            }

            // Full strength keeps the color unchanged; otherwise strength 0.4 passes 102 (0.4 ×
            // 255) as the fade value.
            if (strength < 1) {
                color = ColorUtil.fadeColor(color,
                        (int) (strength * 0xff));
            }
            setEnabled(true);
            setColor(color);
        }

    }

    public void setColor(int color) {
        SceneNode actor = getRootNode();
        if (actor instanceof ChannelNode) {
            ((ChannelNode) actor).setChannel(0, color);
        }
    }
}
