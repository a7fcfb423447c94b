/*
 * One-slot node whose child is built on the first attach from the item given by setTexture: a
 * button when the item's value is an AbstractSocialView, otherwise a list item from the UI scene.
 */
package app.advert;

import ads.collections.IntPairSet;
import ads.config.AppScreen;
import ads.loader.ItemData;
import ads.placement.AdEntry;
import ads.placement.AdNode;
import ads.placement.AdObjectFactory;
import app.account.AbstractSocialView;

public class TextureNode extends AdNode {

    private ItemData texture;
    private int index;

    public TextureNode(AdObjectFactory context, int object, int depthSpec, AdEntry source) {
        super(context, object, depthSpec, source);
        initCapacity(1, false);
    }

    @Override
    public void onAttach(AppScreen screen) {
        super.onAttach(screen);
        // The child is created only once; setTexture must have run before this, because texture is
        // read without a check.
        if (getChild(0) == null) {
            Object value = texture.value;

            setChildAt(0, (value instanceof AbstractSocialView)
                    ? ((AbstractSocialView) value).createButton(screen.getCurrentLayer(), index)
                    : getUiScene().createListItem(index, texture));
            setAt(2, 128);
        }
    }

    public void setTexture(int textureRef, ItemData item) {
        texture = item;
        index = textureRef;
        setParams(new IntPairSet(new int[] {508, textureRef}));
    }
}
