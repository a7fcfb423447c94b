package l4;

import com.nornetor.jmes.math.physics.PhysicsBody;

import app.geom3d.BoundingBox;

import app.physics.joint.JointState;
import app.physics.joint.PhysicsWorld;

/**
 * A body whose simulation runs in a native engine, where it is created when it joins a world.
 */
public abstract class NativePhysicsBody extends PhysicsBody
{
   public NativePhysicsBody(NativePhysicsBody source)
   {
      super(source);
   }

   public NativePhysicsBody(JointState definition)
   {
      super(definition);
   }

   /** True while the native body exists in a world. */
   protected abstract boolean isNativeCreated();

   /** Create the native body in world, or give the existing one the current shapes. */
   protected abstract void updateNative(PhysicsSystem world);

   @Override
   protected void onAddedToWorld(PhysicsWorld world)
   {
      updateNative((PhysicsSystem) world);
   }

   /** Shapes that change while the body is in a world reach its native body at once. */
   @Override
   protected void refreshShapes(BoundingBox values)
   {
      super.refreshShapes(values);
      if (isNativeCreated())
         updateNative((PhysicsSystem) getWorld());
   }
}
