/*
 * Supplier whose get returns a new, empty PathResource on every call.
 */
package xmldata;

import ads.sort.ValueSupplier;

class PathResourceFactory implements ValueSupplier {
    @Override
    public Object get() {
        return new PathResource();
    }
}
