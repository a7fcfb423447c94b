package ads.loader;

import app.scene5.SceneNode;

/**
 * Evaluates whether a processor accepts node flags or a scene node.
 */
public interface Filterable {
   
   /**
    * @param nodeFlags a bitmask of node flags
    * @return true if this processor accepts the flags
    */
   boolean acceptsAll(int nodeFlags);

   /**
    * @param node a scene element to inspect
    * @param focus a bitmask of focus states to check against
    * @return non-zero if the node is accepted
    */
   int acceptsAny(SceneNode node, int focus);
}
