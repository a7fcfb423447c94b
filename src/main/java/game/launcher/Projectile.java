/*
 * Launch body whose range shrinks as its sprite scale grows and whose body definition is always
 * built at scale 0.125. Copying goes through the copy constructor.
 */
package game.launcher;

import app.effects.DecorAttachment;
import app.effects.ViewNode;
import app.physics.joint.JointState;
import app.scene5.SceneNode;

public class Projectile extends LaunchBody {

	protected Projectile(WorldScene w, int active, int global, DecorAttachment a, SceneNode node) {
		super(w, active, global, a, node);
		float modelScale = getSpriteInfo().getScaleFactor();
		// A scale factor of 0.9 gives a range of 1.8 / 0.9 = 2.0.
		setRange(1.8f / modelScale);
	}
	public Projectile(Projectile other) {
		super(other);
	}

	@Override
	protected JointState createBodyDef(DecorAttachment a, ViewNode n) {
		JointState result = super.createBodyDef(a, n);
		result.scale = 0.125f;
		return result;
	}
	
	@Override
	public Object copy() {
		return new Projectile(this);
	}

}
