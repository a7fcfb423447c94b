/*
 * Builds the display nodes for advert entries, choosing by kind: a rotating AnimatedSequenceNode
 * for entry groups, a price item for product entries, a text item for label entries and a bare
 * one-slot node, with every other kind passed to the base factory. The product and label cases
 * both start from createNodeFor and add one list item made by the shared UiScene. The product case
 * also sends a scene request that carries the owning BasicAdvertSystem's kind.
 */
package app.advert;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.UiScene;
import ads.placement.AdCreateArgs;
import ads.placement.AdEntryGroup;
import ads.placement.AdNode;
import ads.placement.AdObjectFactory;
import app.resource.ResourceBank;
import app.scene5.SceneNode;
import app.store.StoreProduct;

public class AdvertContext extends AdObjectFactory {

    public AdvertContext(AppEngine config) {
        super(config);
    }

    @Override
    protected Object createObject(int kind, int depth, Object arg) {
        Object node;
        switch(kind) {
            case 1654: {
                AdCreateArgs cargs = (AdCreateArgs) arg;
                AdEntryGroup group = (AdEntryGroup) cargs.getEntry();
                // Each entry in the group stays in the slot until AnimatedSequenceNode has added
                // up 20000 units of delta, and then the next entry takes its place.
                node = new AnimatedSequenceNode(this, kind, depth, group, cargs.getScreen(), 20000);
                break;
            }
            case 1652: {
                AdCreateArgs cargs = (AdCreateArgs) arg;
                // The entry must be a ConfigNode, and its product's discount price becomes the
                // text of the list item.
                ConfigNode cn = (ConfigNode) cargs.getEntry();
                StoreProduct prod = cn.getConfig();
                AdNode result = createNodeFor(cargs);
                node = result;
                UiScene scene = getUiScene();
                ItemData item = new ItemData(prod.getDiscountPrice(), scene.getEntry(2));
                SceneNode price = scene.createListItem(1, item);
                // getSystem() must return a BasicAdvertSystem, since its package-private kind
                // field is read here.
                GameScene.sendSceneRequestWith(price.getGroup(), 2, ((BasicAdvertSystem) getSystem()).kind, 0, ItemRef.wrap(prod));
                result.addChild(price);
                break;
            }
            case 1651: {
                AdCreateArgs cargs = (AdCreateArgs) arg;
                LabelNode label = (LabelNode) cargs.getEntry();
                AdNode result = createNodeFor(cargs);
                UiScene scene = getUiScene();
                // The item is built from a literal made from the label's text key, and its text
                // field is then overwritten with the label's own text.
                ItemData item = new ItemData(scene.createLiteral(label.getTextKey()), scene.getEntry(2));
                item.text = label.getText();
                node = result;
                SceneNode textNode = scene.createListItem(1, item);
                result.addChild(textNode);
                break;
            }
            case 1650: {
                AdCreateArgs cargs = (AdCreateArgs) arg;
                AdNode result = new AdNode(this, kind, depth, cargs.getEntry());
                result.initCapacity(1, false);
                result.setAt(2, 128);
                node = result;
                break;
            }
            default:
                node = super.createObject(kind, depth, arg);
                break;
        }
        return node;
    }

    @Override
    public void onBankChanged(ResourceBank ressource) {
        super.onBankChanged(ressource);
    }

    @Override
    public void prepare(ResourceBank ressource, IntPairSet selection) {
        super.prepare(ressource, selection);
    }
}
