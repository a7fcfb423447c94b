/*
 * Physics actor tied to a partner body by a slider joint whose travel is eight times the section
 * size. The partner joins the section's actor group once the actor enters a world. State changes
 * then scale world gravity by the pair's combined mass. copy() goes through the copy constructor,
 * which carries size over.
 */
package app.cards;

import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;

import app.effects.ActorBase;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.geom3d.BoundingBox2;
import app.level.BaseLevel;
import app.physics.joint.PhysicsFactory;
import app.physics.joint.PhysicsWorld;
import app.scene5.SceneNode;

public class SpriteBody extends PhysicsActor {
	private PhysicsActor partnerBody;
	private final float size;


	public SpriteBody(BaseLevel gameLevel, int sectionNumber, DecorAttachment decor,
	                  SceneNode parentNode) {
		super(gameLevel, 20040, sectionNumber, decor, parentNode);
		this.partnerBody.set(0x00010000); // bit 16
		BoundingBox2 bBox = new BoundingBox2();
		float size = getSection().getSize();
		bBox.setBounds(-size, -size, size, size);
		// Section size 2 gives bounds ±2, this.size 16, and slider limits of -8 to 8 along y.
		this.size = size * 8.0f;

		PhysicsFactory pw = getPhysicsFactory();

		pw.createSliderJoint(getBody(), this.partnerBody.getBody(), 0.0f, -this.size / 2.0f, 0.0f, this.size / 2.0f);

	}

	@Override
	protected void setBodyFilter(PhysicsWorld physicsWorld) { // PhysicsWorld
		super.setBodyFilter(physicsWorld);
		// The partner is only registered when there is a world to join.
		if (physicsWorld != null) {
			ActorBase section = this.getSection();
			section.addActor(section.getActorGroup(), this.partnerBody);
		}
	}

	@Override
	protected void onStateChanged(int state) {
		super.onStateChanged(state);
		PhysicsBody body = getBody();
		// The guard is needed because setRelativeOffset reads the body's world without checking
		// it.
		if (body.getWorld() != null) {
			PhysicsBody flipBody = this.partnerBody.getBody();
			setRelativeOffset(body.getMass() + flipBody.getMass(), 0.0F);
		}
	}

	private void setRelativeOffset(float factor, float offset) {
		VecF3D vector = new VecF3D();
		PhysicsBody body = this.getBody();
		body.getWorld().copyGravityTo(vector);
		// Gravity y of -9.8 with masses 1 and 1 and offset 0 gives y = 19.6.
		vector.y = -factor * vector.y + offset;
		body.getLinearVelocity(vector);
	}

	public SpriteBody(SpriteBody origin) {
		super(origin);
		size = origin.size;

	}

	@Override
	public Object copy() {
		return new SpriteBody(this);
	}



}
