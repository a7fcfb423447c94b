/*
 * XML data object that accepts path and resourceType attributes on top of those its base class
 * handles; CREATOR supplies fresh instances for list readers.
 */
package xmldata;

import app.resource.ResourceUtil;

import ads.sort.ValueSupplier;

public class PathResource extends XmlDataObject {
    private static final ValueSupplier CREATOR = new PathResourceFactory();
    private int resourceType;
    private String path;

    @Override
    protected boolean applyAttribute(String name, String value) {
        // Base attributes win; only names the base rejects are tried here, and returning false for
        // any other name makes readAttributes throw.
        boolean handled = super.applyAttribute(name, value);
        if (!handled) {
            if (name.compareTo("path") == 0) {
                setPath(value);
                handled = true;
            } else if (name.compareTo("resourceType") != 0) {
                return handled;
            } else {
                this.resourceType = ResourceUtil.parseResourceType(value);
                return true;
            }
        }
        return handled;
    }

    public final String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
