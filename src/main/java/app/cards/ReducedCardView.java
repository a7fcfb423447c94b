/*
 * Physics wheel that keeps the parent's setup and copying and changes only the body definition it
 * builds.
 */
package app.cards;

import app.effects.DecorAttachment;
import app.effects.ViewNode;
import app.physics.joint.JointState;
import app.scene5.SceneNode;
import game.launcher.PhysicsWheel;
import game.launcher.WorldScene;

public class ReducedCardView extends PhysicsWheel {

	public ReducedCardView(WorldScene worldscene, int itype, int isubtype, DecorAttachment decorattachment, SceneNode scenenode) {
		super(worldscene, itype, isubtype, decorattachment, scenenode);
	}

	public ReducedCardView(PhysicsWheel physicswheel) {
		super(physicswheel);
	}

	@Override
	protected JointState createBodyDef(DecorAttachment decorattachment, ViewNode viewnode) {
		JointState bodydef = super.createBodyDef(decorattachment, viewnode);
		// Only offsetZ is changed; every other field comes from the parent's definition.
		bodydef.offsetZ = 0.75F;
		return bodydef;
	}

	@Override
	public Object copy() {
		return new ReducedCardView(this);
	}

}
