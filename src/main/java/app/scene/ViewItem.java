/*
 * A SceneBase whose root is expected to be a CounterNode built by createNode from the item's data.
 * Whenever the root is set, the node held in data.value becomes the counter's only added child,
 * after a refresh resets its count. Roots that are not CounterNodes make getFirstChild return null
 * and replaceContent do nothing.
 */
package app.scene;

import ads.loader.ItemData;
import app.scene5.SceneNode;

public class ViewItem
        extends SceneBase {
    public ViewItem(MenuScreen context, int subId, int typeId, ItemData data) {
        super(context, subId, typeId, data);
        setAt(2, 512);
    }

    public SceneNode getFirstChild() {
        SceneNode root = getRootNode();
        if (root instanceof CounterNode) {
            return ((CounterNode) root).getChild(0);
        }
        return null;
    }

    public void replaceContent(SceneNode child) {
        SceneNode root = getRootNode();
        if (root instanceof CounterNode) {
            CounterNode counter = (CounterNode) root;
            // The refresh resets the count to 0, so the add below brings it to 1.
            counter.refreshChildren();
            counter.addChild(child);
        }
    }

    @Override
    public SceneNode createNode() {
        ItemData data = getData();
        CounterNode counter = (CounterNode) getScene()
                .newObjectWith(524, 8, data);
        // A null track makes paint rebuild the slots with only the root layer.
        counter.paint(null, data);
        return counter;
    }

    @Override
    public void setRootChild(SceneNode node) {
        super.setRootChild(node);
        // data.value must hold a SceneNode. This also runs when the root is cleared, in which case
        // replaceContent does nothing.
        SceneNode content = (SceneNode) getData().value;
        replaceContent(content);
    }
}
