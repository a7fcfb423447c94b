/*
 * Decides which map tiles are selectable from launch counters in a property bag. Counters are
 * keyed per level or per world, depending on the tile. It also carries a stage number whose setter
 * returns the filter for chaining.
 */
package game.launcher;

import ads.request.LevelProgress;
import ads.request.MapTile;
import ads.request.SlotArray;
import app.property.PropertyBag;

public class LaunchCountFilter extends SlotArray {
	public int stage = -1;

	public LaunchCountFilter(MapTile[] arr) {
		super(arr);
	}

	@Override
	protected boolean isSelectableAt(PropertyBag props, int flags, MapTile c) {
		if(c instanceof ScalableBody) {
			ScalableBody cs = (ScalableBody) c;
			if(cs.hasRange()) {
				// Tiles flagged 4 read a per-level launch count; all others read a per-world
				// count.
				String launchKey = ((c.containsAny(4)) ? LevelProgress.keyForLevel("NUM_LAUNCHES", c) : LevelProgress.keyForWorld("NUM_LAUNCHES", c));
				if(props.getIntOr(launchKey, 0) == 0) {
					// no launches at this level
					return true;
				}
				// The second way to qualify needs flag bit 1 in the call, flag 2 on the tile and
				// at least one recorded world launch.
				if((flags & 1) != 0 && c.containsAny(2) && props.getIntOr(LevelProgress.keyForWorld(LaunchStats.LAUNCHES_KEY, c), 0) > 0) {
					// allow selection while fewer than 5 launch activities are completed
					int numCompleted = props.getIntOr(LevelProgress.keyForWorld("NUM_LAUNCH_ACTIVITY_COMPLETED", c), 0);
					if(numCompleted < 5 && props.getIntOr(LevelProgress.keyForWorld(LaunchStats.LAUNCH_ACTIVITY_KEY, c), 0) == 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public final int getStage() {
		return stage;
	}

	public LaunchCountFilter setStage(int stage0) {
		this.stage = stage0;
		return this;
	}

}
