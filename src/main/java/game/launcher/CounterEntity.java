package game.launcher;

import ads.request.CountedItem;
import ads.request.MapTile;

/**
 * Progress entry of an ammo type: besides the count of CountedItem it counts the launches of the
 * type and the launched items that used their action. LaunchStats reports both.
 */
public class CounterEntity extends CountedItem {
    private int launches;
    private int activations;

    public CounterEntity(MapTile item) {
        super(item);
    }

    /**
     * One item of this type was launched (TowerBase.onLaunched).
     */
    public void markLaunched() {
        launches++;
    }

    /**
     * A launched item of this type used its action and left play (TowerBase.despawnUnit).
     */
    public void markRemoved() {
        activations++;
    }

    public final int getShotsFired() {
        return launches;
    }

    public final int getShotsHit() {
        return activations;
    }
}
