/*
 * Builds the view object for each ad row, keyed by the row's numeric type. Label rows of group 1
 * become texture nodes, and group 2 or above yields nothing. Types 1655 to 1659 wrap their row in
 * a video node holding a widget scene, and 1660 wraps a social-account row in a texture node.
 * Every other type, and label rows of group 0, go to the base context.
 */
package ads.trajectory;

import ads.config.AppEngine;
import ads.loader.ItemData;
import ads.loader.UiScene;
import ads.placement.AdCreateArgs;
import ads.placement.AdEntry;
import app.account.AbstractSocialView;
import app.advert.AdvertContext;
import app.advert.ConfigNode;
import app.advert.LabelNode;
import app.advert.ModelNode;
import app.advert.TextureNode;
import app.advert.ValueNode;
import app.advert.VideoNode;
import app.format.LiteralPart;
import app.scene.ContainerScene;
import app.scene.MoreGamesPromptScene;
import app.scene.PurchaseScene;
import app.scene.ThemeScene;

public class ScreenFactory extends AdvertContext {

    public ScreenFactory(AppEngine context) {
        super(context);

    }

    @Override
    protected Object createObject(int type, int groupId, Object context) {
        final UiScene renderer = getUiScene();

        switch (type) {
            case 1651:
                final LabelNode labelRow = (LabelNode) ((AdCreateArgs) context).getEntry();
                if (groupId >= 2) {
                    return null;
                }

                if (groupId == 1) {
                    final TextureNode textureRow = new TextureNode(this, type, groupId, labelRow);
                    // The texture pairs the label's text key, as a literal part, with renderer
                    // entry 4, and also carries the label's text.
                    final ItemData textureContent = new ItemData(
                            new LiteralPart(labelRow.getTextKey()),
                            renderer.getEntry(4)
                    );
                    textureContent.text = labelRow.getText();
                    textureRow.setTexture(13, textureContent);

                    return textureRow;
                }
                return super.createObject(type, groupId, context);

            case 1655:
                final ConfigNode configRow = (ConfigNode) ((AdCreateArgs) context).getEntry();
                // Store product rows open widget 530 with arguments built from the row's product
                // config.
                final ContainerScene configScene = (PurchaseScene)getUiScene().createWidget(
                        530,
                        1,
                        PurchaseScene.productArgs(configRow.getConfig())
                );

                final VideoNode configVideo = new VideoNode(this, type, groupId, configRow);
                configVideo.setVideo(configScene);
                context = configVideo;
                break;

            case 1656:
                final ValueNode valueRow = (ValueNode) ((AdCreateArgs) context).getEntry();
                // The story row's value, its label index in MainMenuScreen, selects the theme
                // reference for widget 531.
                final ContainerScene valueScene = (ThemeScene)getUiScene().createWidget(
                        531,
                        0,
                        ThemeScene.createThemeRef(valueRow.getValue()));

                final VideoNode valueVideo = new VideoNode(this, type, groupId, valueRow);
                valueVideo.setVideo(valueScene);
                context = valueVideo;
                break;

            case 1657:
                final LabelNode moreGamesRow = (LabelNode) ((AdCreateArgs) context).getEntry();
                // Widget 532 is built from createNullData, so nothing from the row is passed to
                // the scene.
                final ContainerScene moreGamesScene = (ContainerScene)getUiScene().createWidget(
                        532,
                        0,
                        MoreGamesPromptScene.createNullData()
                );

                final VideoNode moreGamesVideo = new VideoNode(this, type, groupId, moreGamesRow);
                moreGamesVideo.setVideo(moreGamesScene);
                context = moreGamesVideo;
                break;

            // Both promo types share widget 519; the overlay box is set up before the scene is
            // attached to the node.
            case 1658:
            case 1659:
                final AdEntry videoRow = ((AdCreateArgs) context).getEntry();
                final ContainerScene videoScene = (ContainerScene)getUiScene().createWidget(
                        519,
                        0,
                        MoreGamesPromptScene.createNullData()
                );

                final VideoNode videoSlot = new VideoNode(this, type, groupId, videoRow);
                videoScene.initOverlayBBox();
                videoSlot.setVideo(videoScene);
                context = videoSlot;
                break;

            case 1660:
                final ModelNode textureRow = (ModelNode) ((AdCreateArgs) context).getEntry();
                final TextureNode textureSlot = new TextureNode(this, type, groupId, textureRow);
                final AbstractSocialView item = textureRow.getModel();
                // The account's button subtype, already checked against -1 in MainMenuScreen,
                // selects the texture slot.
                textureSlot.setTexture(item.getButtonSubtype(), ItemData.fromValue(item));
                context = textureSlot;
                break;

            default:
                context = super.createObject(type, groupId, context);
        }

        return context;
    }

}
