package app.effects;

import ads.sort.Filter;
import app.scene5.SceneNode;

/**
 * Accepts scene nodes whose mode is not 1.
 */
class MovableSpriteFilter extends Filter {
    @Override
    public boolean accepts(Object ref) {
        // Null and non-SceneNode references fail the instanceof test and are rejected.
        return (ref instanceof SceneNode)
                && (((SceneNode) ref).getMode() != 1);
    }
}
