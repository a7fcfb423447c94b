/*
 * Callbacks a ListPanel calls on prepare, on a picked item (acceptItem true stops it), and on a
 * fired item event.
 */
package app.ui;

import app.scene5.SceneNode;

public interface ItemListener {
    public abstract void onSelectionChanged(ListPanel panel);

    public boolean acceptItem(ListPanel panel, SceneNode item);

    public boolean onItemEvent(ListPanel atoms, int nodeId1, int nodeId2, Object payload);
}
