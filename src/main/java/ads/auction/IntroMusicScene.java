/*
 * Story scene that picks its tune from the parity of the story id, activates each sprite layer it
 * creates, and sets slot value 3 to 1 on the slot of the first item in the extra node.
 */
package ads.auction;

import app.format.FormatPart;
import app.scene.StoryScene;
import app.scene5.SceneNode;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;

public class IntroMusicScene extends StoryScene {
    public IntroMusicScene(AbstractLevelScene uiScene, int width, int height,
            ItemRef ref) {
        super(uiScene, width, height, ref);
        // Even ids play the outro and odd ids play the intro; for example, story id 4 selects
        // "Tune_Outro.mp3".
        String name = SlotMath.isEven(getStoryId()) ? "Tune_Outro.mp3" : "Tune_Intro.mp3";
        setMessage(name, false);
    }

    @Override
    protected ListItemWidget createSpriteLayer(int id, FormatPart text) {
        ListItemWidget layer = super.createSpriteLayer(id, text);
        if (layer != null) {
            layer.activate();
        }
        return layer;
    }

    @Override
    protected SceneNode createExtraNode() {
        SlotHolder menuNode = (SlotHolder) super.createExtraNode();
        if (menuNode != null) {
            // The cast requires the superclass to return a SlotHolder; a null node is returned
            // untouched.
            menuNode.findSlotFor(menuNode.findFirstItem()).setAt(3, 1);
        }
        return menuNode;
    }
}
