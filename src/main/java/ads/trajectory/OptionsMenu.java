package ads.trajectory;

import ads.loader.GameScene;
import ads.loader.ListItemWidget;
import app.property.PropertyBag;
import app.scene5.ChildContainer;
import text.layout.TextLayout;

/**
 * The entry to the options screen (551) that the main menu, the settings list and the pause menu
 * offer when the game enables the options screen (OPTIONS_SCREEN_ENABLED).
 */
public abstract class OptionsMenu {

    /**
     * Adds the options button to container; a null font keeps the button's default style.
     */
    public static void addMenuButton(GameScene scene, ChildContainer container, TextLayout font) {
        PropertyBag settings = scene.getSceneSession().getController().getSettings();
        if (settings.getBoolean("OPTIONS_SCREEN_ENABLED")) {
            ListItemWidget button = scene.createEffectWithArgs(71, null, font);
            GameScene.sendSceneRequest(button.getGroup(), 2, 551, 0);
            container.addChild(button);
        }
    }
}
