/*
 * Callback that receives one scene node per visit call.
 */
package app.ui;

import app.scene5.SceneNode;

public interface ItemVisitor {
    public void visit(SceneNode n);
}
