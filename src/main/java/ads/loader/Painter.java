package ads.loader;

import ads.item.TrackGroup;
import ads.sort.ValueHolder;

/**
 * Interface for painting scene resources.
 */
public interface Painter
{
    /**
     * Paint the scene resource with the given value.
     */
    public void paint(TrackGroup resource, ValueHolder to);
}
