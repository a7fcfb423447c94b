/*
 * Accepts only SceneNode instances that have children; null and other types are rejected.
 */
package app.gesture;

import ads.sort.Filter;

class MovableFilter extends Filter {

    @Override
    public boolean accepts( Object o ) {
        return o instanceof SceneNode && ((SceneNode)o).hasChildren();
    }
}
