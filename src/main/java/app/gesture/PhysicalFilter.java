/*
 * Accepts a SceneNode only if it has children and is either selected or a PointerNode; null and
 * anything else are rejected.
 */
package app.gesture;

import ads.sort.Filter;

class PhysicalFilter extends Filter {

    @Override
    public boolean accepts( Object o ) {
        if( o instanceof SceneNode ) {
            SceneNode node = (SceneNode)o;
            if( node.hasChildren() && (node.isSelected() || node instanceof PointerNode) ) {
                return true;
            }
        }
        return false;
    }

}
