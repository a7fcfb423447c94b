/*
 * Supplies new empty DrawRegion objects to XmlDataObject.readList.
 */
package app.atlas.xml;

import ads.sort.ValueSupplier;

class DrawRegionFactory implements ValueSupplier {
    @Override
    public Object get() {
        return new DrawRegion();
    }
}
