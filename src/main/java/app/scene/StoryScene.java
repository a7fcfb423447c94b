/*
 * Story scene whose story id comes from the item reference and builds the story node and an input
 * binding. On each state change, unless a command is pending or the scene is finishing, the story
 * node slides left as eased time passes after a 2000 ms delay. A button with id 84 queues the
 * background command when pressed. If the story node cannot be created, a flag is set and no node
 * is returned.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppScreen;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.scene5.SceneNode;

/**
 * StoryScene displays narrative content.
 */
public class StoryScene extends TimedScene2 {

    private final int storyId;
    private ListItemWidget storySprite;
    private int fadeStartMs = 2000;

    /**
     * Constructs a StoryScene with the specified parameters.
     *
     * @param launcher    the menu screen owning this scene
     * @param initialMode the initial mode of the scene
     * @param lockFlags   the lock flags for the scene
     * @param itemRef     the item reference holding the story id
     */
    public StoryScene(MenuScreen launcher,
            final int initialMode, final int lockFlags, ItemRef itemRef) {
        super(launcher, initialMode, lockFlags, itemRef, 8000);

        Object value = itemRef.value;
        // A null value gives story id 0; any non-null value must be an Integer.
        storyId = value == null
                ? 0 : ((Integer) value).intValue();
        // Binds 590 to the story id and 508 to 84, the id of the button created in
        // createExtraNode.
        IntPairSet inputBindings = new IntPairSet(2);
        inputBindings.add(590,
            storyId);
        inputBindings.add(508,
                84);
        setSlotBuffer(0, inputBindings);

        setSceneName("SceneStory");
    }

    public final int getStoryId() {
        return storyId;
    }

    @Override
    protected void onStateChanged(int phase) {
        super.onStateChanged(phase);

        if (!getRootHandler().hasPendingCommand()
                && !isFinishing()) {
            int startFade = fadeStartMs;
            int vstate = getTimeoutValue();
            int elapsed = getElapsed();
            float factor;
            // The slide holds still until fadeStartMs, then rises linearly to 1 and is eased. With
            // a timeout value of 8000 and 5000 ms elapsed, the raw factor is 3000 / 6000 = 0.5.
            if (elapsed < startFade) {
                factor = 0;
            } else {
                factor = Math.min((elapsed - startFade)
                        / ((float) (vstate - startFade)), 1);
                factor = MathUtil.easeInOutCos(0, 1, factor);
            }
            SlotHolder holder = getPrimaryLayerSet();
            SceneNode alt = holder.getAltItem();
            BoundingBox outerBounds = holder.getBoundsNode();
            BoundingBox innerBounds = alt.getBoundsNode();
            // The x offset moves the inner node left by up to its extra width (inner 1500, outer
            // 1000 gives -500 at factor 1). The y offset centers it vertically whatever the
            // factor.
            float widthDiff = innerBounds.getSizeX() - outerBounds.getSizeX();
            float heightDiff = (outerBounds.getSizeY()
                    - innerBounds.getSizeY()) / 2;
            alt.getTransformSynced().setTranslation(
                    -widthDiff * factor, heightDiff, 0);
        }
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene handler = getSceneContext();
        final int id = storyId;
        final SceneNode storyNode = (SceneNode) handler.newObjectWith(590, id, null);
        if (storyNode == null) {
            // Sets flag 262144 in word 3 and builds nothing more when the story node cannot be
            // created.
            assignAt(3, 262144, true);
            return null;
        }

        SlotHolder scene = getSlotHolder();
        scene.setAltItem(storyNode);
        createDefaultOverlay(scene);

        ListItemWidget button = createEffectWithArgs(84,
                handler.createFrameElement(1852143732), null);
        scene.addItem(button);
        // Kept so shouldDismiss can recognize this button's press by identity.
        storySprite = button;

        return scene;
    }

    @Override
    protected boolean shouldDismiss(SceneNode widget) {
        boolean ok = super.shouldDismiss(widget);
        if (!ok) {
            if (widget == storySprite) {
                AppScreen screen = getRootHandler();
                screen.queueCommand(getBackground());
                ok = true;
            }
        }
        return ok;
    }
}
