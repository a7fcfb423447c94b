/*
 * Connector that, once both slots are resolved in a scene, makes sprite B a child of actor A.
 */
package app.effects;

import app.scene5.SceneEntity;
import app.transform.Transform;

public class LinkedConnector extends Connector
{
   public LinkedConnector(AbstractEntityFactoryScene section,int col,int runner)
   {
      super(section,col,runner);
   }

   public LinkedConnector(Connector source)
   {
      super(source);
   }

   @Override
   public void setSceneRecursive(SceneEntity root)
   {
      super.setSceneRecursive(root);
      // Nothing is undone when leaving the scene, and no reparenting happens unless both slots are
      // filled.
      if ((root == null)||(attachA == null)||(attachB == null))
      {
         return;
      }

      // reparent B under A, keeping B's placement relative to A
      Transform t = attachB.getLocalTransform().copy(1);
      attachB.computeTransformTo(attachA,t);
      
      // The recomputed transform is set before addChild, so B enters A already expressed in A's
      // frame.
      attachB.transform = t;
      ((PhysicsActor)attachA).addChild(attachB);

   }

   @Override
   public Object copy()
   {
      return new LinkedConnector(this);
   }
}
