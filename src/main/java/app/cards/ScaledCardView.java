/*
 * Arena that applies the level bonus on construction. Its ground shape is the default rail
 * constraint, zoomed to 70% of its focal height, so a focal height of 10 gives 7.
 */
package app.cards;

import app.effects.Camera;
import app.level.LevelHelpers;
import game.launcher.RailConstraint;
import game.launcher.ArenaBase;

public class ScaledCardView extends ArenaBase {

	public ScaledCardView(int i) {
		super(i);
		LevelHelpers.applyBonus(this);
	}

	public ScaledCardView(ScaledCardView carddeckview) {
		super(carddeckview);
	}
	
	@Override
	public Camera getGroundShape() {
		RailConstraint edgeconstraint = (RailConstraint)LevelHelpers.getDefaultSpeed(this);
		edgeconstraint.setZoom(edgeconstraint.getFocalHeight() * 0.7F);
		return edgeconstraint;
	}

	@Override
	public Object copy() {
		return new ScaledCardView(this);
	}

}
