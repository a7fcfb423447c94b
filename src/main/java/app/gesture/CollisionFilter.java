/*
 * Accepts an object only if the parent flag filter does and, when the wrapped node's last widget
 * has flags, at least one of them is bit 1.
 */
package app.gesture;

import ads.loader.WidgetUtil;
import ads.render.FlagFilter;
import ads.render.WordFlags;

public class CollisionFilter extends FlagFilter {

    public CollisionFilter() {
        setMasks( 0, 0x100400, 0 );
    }

    @Override
    public final boolean accepts( Object o ) {
        boolean accepted = super.accepts( o );
        if( accepted ) {
            WordFlags flags = WidgetUtil.lastWidget( ((SceneNode)o).getWrappedNode() );
            // A null flags result keeps the object accepted.
            if( flags != null && !flags.containsAny( 1 ) ) {
                accepted = false;
            }
        }
        return accepted;
    }
}
