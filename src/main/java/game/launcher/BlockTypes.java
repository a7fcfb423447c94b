/*
 * Holds fixed tables of kind names for bosses, targets, blocks, load states, momentum modes, shots
 * and smoke, where null entries leave a slot without a name. It also has one helper that picks an
 * index from a launcher's solid body according to the launcher's mode and two flags, then passes
 * that index to the launcher's world.
 */
package game.launcher;

import app.effects.ObjectUtil;
import app.effects.PhysicsActor;

public abstract class BlockTypes extends ObjectUtil {

	// types of boss battle
	final static String[] bossKinds = {null, "BOSS_SMALL", "BOSS_LARGE", "MINI_GAME"};
	final static String[] targetKinds = {"TARGET", "LAUNCHER"};

	// block types
	final static String[] blockTypes = new String[] {"CONVEYOR", "ROTATOR", "LAUNCHER", null,
		"AMMO_BASIC", "SURGER", "SPLITTER", "BOMB_TIMED", "STICKY_BOMB", "CRUSHER", "BOOMERANG",
		"HOMER", "BOUNCER", "EXPLODER", "BUILDING_BLOCK", "THRUSTER", "ROLLER", "ASTRO", "CARD", null, null
	};
	final static String[] loadStates = {"LOADED", "EMPTY"};
	
	final static String[] momentumModes = new String[] {"MOMENTUM", "MOMENTUM_OFF", "MOMENTUM_EXPLODES"};

	// projectile types
	final static String[] shotTypes = new String[] {"PRECISION", "BASIC", "BASIC_SMALL"};

	final static String[] smokeTypes = new String[] {"SMOKE", "SMOKE_WHITE"};
	
	/**
	 * Picks an index from the launcher's body, depending on its mode and the given flags,
	 * and launches it in the launcher's world.
	 */
	public static void launchBest(PhysicsActor launcher, boolean doSpecial0, boolean doMelee0) {
		// The cast requires the launcher's sprite info to be a ScalableBody. A null solid body
		// means there is nothing to pick.
		Grid3D g = ((ScalableBody) launcher.getSpriteInfo()).getSolidBody();
		if(g == null) {
			return;
		}
		int opt0 = -1, opt1 = -1;
		int opt0Attack = 2;
		// Mode 1 uses only the primary index, with attack 4. Other modes try the secondary index
		// when melee is asked for, then fall back to the tertiary index when special is asked for,
		// both with attack 3.
		if(launcher.getMode() == 1) {
			opt0 = g.primaryIndex;
			if(opt0 != -1) {
				opt0Attack = 4;
			}
		} else {
			if(doMelee0) {
				opt0 = g.secondaryIndex;
				if(opt0 != -1) {
					opt0Attack = 3;
				}
			}
			if(opt0 == -1) {
				if(doSpecial0) {
					opt1 = g.tertiaryIndex;
					if(opt1 != -1) {
						opt0 = opt1;
						opt0Attack = 3;
					}
				}
			}
		}
		if(opt0 != -1) {
			launcher.getWorld2().moveToEntityRef(opt0, opt0Attack, false, null);
		}
	}

}
