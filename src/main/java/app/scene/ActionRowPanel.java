/*
 * Forwards pointer events and mode changes to the gesture group of an optional action node. After
 * the base class handles a pointer event, pointer 1 activates that group and pointer 2 deselects
 * it. A mode change whose flags equal 3 is passed to the node as well.
 */
package app.scene;

import ads.loader.ItemData;
import app.scene5.SceneNode;

public class ActionRowPanel extends SceneBase {
    private SceneNode actionGroup;

    public ActionRowPanel(MenuScreen context, int sceneParams, int sceneType, ItemData itemData) {
        super(context, sceneParams, sceneType, itemData);
        // Bits 0x280 of word 2 are cleared before 0x100 is set, so bit 0x100 ends up set whatever
        // the base constructor left there.
        this.clearAt(2, 0x280);
        this.setAt(2, 0x100);
    }

    @Override
    public int acceptsAny(SceneNode bounds, int pointerId) {
        // The base result is returned unchanged, so forwarding to the group only adds side effects
        // and never alters what the caller sees.
        int transformSet = super.acceptsAny(bounds, pointerId);
        SceneNode actionGroup = this.actionGroup;
        if(actionGroup != null) {
            if(pointerId == 1) {
                app.gesture.SceneNode g = actionGroup.getGroup();
                if(g != null) {
                    g.activate();
                }
            } else if(pointerId == 2) {
                app.gesture.SceneNode g = actionGroup.getGroup();
                if(g != null) {
                    g.deselect();
                }
            }
        }

        return transformSet;
    }

    @Override
    protected void onModeChanged(int event, int eventFlags) {
        super.onModeChanged(event, eventFlags);
        SceneNode actionGroup = this.actionGroup;
        if(actionGroup != null && eventFlags == 3) {
            actionGroup.setMode(eventFlags);
        }
    }

}
