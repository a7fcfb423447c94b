/*
 * Item reference that carries the owning editor; the copy constructor and copy keep the same
 * owner.
 */
package app.ui;

import ads.loader.ItemRef;

public class ViewContext extends ItemRef {

    public final AbstractSceneEditor owner;

    public ViewContext(AbstractSceneEditor owner) {
        this.owner = owner;
    }

    public ViewContext(ViewContext o) {
        super(o);
        this.owner = o.owner;
    }

    @Override
    public Object copy() {
        return new ViewContext(this);
    }
}
