/*
 * Connector backed by a PhysicsJoint that a subclass creates, with the joint's user data pointing
 * back to this connector. attachTo pushes each slot's body into the joint. setSceneRecursive calls
 * linkBodies once both slots are resolved and then updates the joint. setBody works the other way,
 * from a physics body to its actor through user data.
 */
package app.effects;

import app.scene5.SceneEntity;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.physics.PhysicsJoint;

public abstract class PhysicsConnector extends Connector
{
   private PhysicsJoint physicsJoint;
   
   public PhysicsConnector(AbstractEntityFactoryScene section,int col,int runner)
   {
      super(section,col,runner);
      // Called from the constructor before subclass field initializers run, so createPhysicsJoint
      // must not depend on subclass fields.
      physicsJoint = createPhysicsJoint();
      physicsJoint.setUserData(this);
   }
   
   public PhysicsConnector(PhysicsConnector source)
   {
      super(source);
      // The joint is duplicated and its user data redirected, so the copy does not share the
      // source's joint.
      physicsJoint = (PhysicsJoint)source.physicsJoint.copy();
      physicsJoint.setUserData(this);
   }

   @Override
   public void setSceneRecursive(SceneEntity root)
   {
      super.setSceneRecursive(root);
      if (root != null)
      {
         if ((attachA == null)||(attachB == null))
         {
            // With a slot missing, the method returns before update; leaving the scene or linking
            // both ends reaches update.
            return;
         }
         linkBodies((PhysicsActor)attachA,(PhysicsActor)attachB);
      }
      physicsJoint.update();
   }

   @Override
   protected void onStateChanged(int newState)
   {
      super.onStateChanged(newState);
      // If the joint is in a world and either attached actor is in mode 1, both slots are
      // detached, which also clears their bodies in the joint.
      if((physicsJoint.getWorld() != null)&&
         (attachA.getMode() == 1 || attachB.getMode() == 1))
      {
         setSceneRecursive(null);
      }
   }
   
   @Override
   protected void attachTo(int slotID,BehaviorSprite newAttach,
                           boolean rebuildJoint)
   {
      super.attachTo(slotID,newAttach,rebuildJoint);
      if (rebuildJoint)
      {
         PhysicsBody body = 
                (newAttach == null) ? null : newAttach.getBody();
         if (slotID == 0)
         {
            physicsJoint.setBody(0,body,false);
         }
         else
         {
            physicsJoint.setBody(1,body,false);
         }
      }
   }

   protected abstract PhysicsJoint createPhysicsJoint();
   protected final PhysicsJoint getPhysicsJoint(){ return physicsJoint;}
   protected abstract void linkBodies(PhysicsActor a,PhysicsActor b);
   public void setBody(int slotID,PhysicsBody body)
   {
      PhysicsActor child = (body == null) ? null : (PhysicsActor)body.getUserData();
      // Passing false leaves the joint's bodies as they are; only the slot and its ID change.
      attachTo(slotID,child,false);
   }
}
