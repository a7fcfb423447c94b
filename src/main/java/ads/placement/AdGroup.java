package ads.placement;

import ads.config.AppEngine;

/**
 * The ad coordinator a game builds for its platform factory: a PlacementManager whose game
 * subclass adds the game's rules in its constructor, and to which the factory then adds the rules
 * and placements of its ad set.
 */
public class AdGroup extends PlacementManager {

    public AdGroup(AppEngine engine) {
        super(engine);
    }
}
