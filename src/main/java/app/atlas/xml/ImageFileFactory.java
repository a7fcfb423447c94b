package app.atlas.xml;

import ads.sort.ValueSupplier;

class ImageFileFactory implements ValueSupplier {
    @Override
    public Object get() {
        // Supplies a fresh ImageFile to readList for each element.
        return new ImageFile();
    }
}
