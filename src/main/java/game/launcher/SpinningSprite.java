/*
 * A chained projectile that refuses to attach to magnets and writes its stored angle into
 * component 2 of its synced transform on launch. In mode 102, a set threshold switches it to state
 * 1 once elapsed time reaches that threshold. Accepting a point removes it from its tower section
 * and also switches it to state 1.
 */
package game.launcher;

import com.nornetor.jmes.math.vec.VecF3D;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.scene5.SceneNode;

public class SpinningSprite
extends ChainedProjectile
implements PointPredicate {
	private int threshold;
	private float angle = -4 * (float)Math.PI;
	private boolean blocked;

	protected SpinningSprite(WorldScene root, int type, int id, 
			DecorAttachment a, SceneNode w) {
		
		super(root, type, id, a, w);
		
		// Integer.MIN_VALUE marks that no threshold is set, so onStateChanged skips the
		// elapsed-time check.
		setThreshold(Integer.MIN_VALUE);
		setRange(0.0f);
	}
	
	public SpinningSprite(SpinningSprite spin) {
		super(spin);
		threshold = spin.threshold;
		blocked = spin.blocked;
		angle = spin.angle;
	}
	
	@Override
	protected boolean canAttach(
		PhysicsActor b) {
		
		return super.canAttach(b) && !(b instanceof Magnet);
	}
	
	public void setThreshold(int i) {
		threshold = i;
	}
	
	public void setAngle(float f) {
		angle = f;
	}
	
	@Override
	protected void onStateChanged(int mode) {
		super.onStateChanged(mode);
		if (getMode() == 102) {
			if (threshold != Integer.MIN_VALUE) {
				if (getElapsed() >= threshold) set(1);
			}
		}
	}
	
	@Override
	public void onLaunched(AmmoLauncher a, PhysicsActor b, VecF3D pt, float angle) {
		super.onLaunched(a, b, pt, angle);
		getTransformSynced().setComponent(2, this.angle);
	}
	
	@Override
	public boolean accepts(VecF3D pos) {
		
		// Acceptance is refused only when blocked outside mode 102; otherwise the sprite despawns
		// itself from its section and returns true.
		if (blocked && (getMode() != 102)) return false;
		
		TowerBase w = (TowerBase)getSection();
		w.despawnUnit(this);
		set(1);
		return true;
	}
	
	@Override
	public Object copy() {
		Object copy = new SpinningSprite(this);
    	return copy;
	}
}
