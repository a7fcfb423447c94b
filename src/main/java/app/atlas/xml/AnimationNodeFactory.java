/*
 * Supplies new empty AnimationNode objects to XmlDataObject.readList.
 */
package app.atlas.xml;

import ads.sort.ValueSupplier;

class AnimationNodeFactory implements ValueSupplier {
    @Override
    public Object get() {
        return new AnimationNode();
    }
}
