/*
 * Joins two sprite slots, 0 (A) and 1 (B), and remembers each attached sprite by its name as an
 * entity ID. The IDs are written by onPreRender, read by onInput, and carried by the copy
 * constructor and appendName. setSceneRecursive resolves stored IDs to sprites by name search when
 * the connector enters a scene and detaches both slots when it leaves. attachTo is where a slot
 * changes, so the sprite and its ID stay in step; subclasses override it.
 */
package app.effects;

import app.gesture.SceneNode;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.scene5.SceneEntity;
import app.scene5.SceneNodes;

public class Connector extends ActorEntity
{
   private String entityIDA;
   private String entityIDB;
   
   BehaviorSprite attachA;
   BehaviorSprite attachB;

   public Connector(AbstractEntityFactoryScene section,int col,int runner)
   {
      super(section,col,runner);
      set(196608);
      setAt(2,640);
      initCapacity(1,false);
   }
   
   public Connector(Connector source)
   {
      // Only the IDs are copied; the copy has no attached sprites until it resolves them when
      // placed in a scene.
      super(source);
      entityIDA = source.entityIDA;
      entityIDB = source.entityIDB;
   }
   
   @Override
   public Object copy()
   {
      return new Connector(this);
   }

   @Override
   public void appendName(String name)
   {
      // The same suffix goes onto both stored IDs, so they still match targets whose names
      // received that suffix.
      super.appendName(name);
      if (entityIDA != null)
         entityIDA += name;
      if (entityIDB != null)
         entityIDB += name;
   }

   @Override
   public void setSceneRecursive(SceneEntity root)
   {
      super.setSceneRecursive(root);
      if (root == null)
      {
         // Detaching clears the stored ID as well, so after leaving a scene the connector no
         // longer remembers its targets.
         if (attachA != null)
            attachTo(0,null,true);
         if (attachB != null)
            attachTo(1,null,true);
      }
      else
      {
         // resolve the stored entity IDs once the connector is in a scene
         if ((entityIDA != null)&&(attachA == null))
         {
            // The cast means a matching node that is not a BehaviorSprite raises
            // ClassCastException; a missing name leaves the slot empty.
            BehaviorSprite found = (BehaviorSprite)SceneNodes.findFirstByName(root,entityIDA);
            if (found != null)
               setAttach(0,found);
         }
         if ((entityIDB != null)&&(attachB == null))
         {
            BehaviorSprite found = (BehaviorSprite)SceneNodes.findFirstByName(root,entityIDB);
            if (found != null)
               setAttach(1,found);
         }
      }
   }
   
   
   @Override
   public void onPreRender(PropertyWriter consumer)
   {
      super.onPreRender(consumer);
      if(entityIDA != null)
         PropertyUtil.setString(consumer,"entityAID",entityIDA);
      if(entityIDB != null)
         PropertyUtil.setString(consumer,"entityBID",entityIDB);
   }
   
   @Override
   public void onInput(PropertyReader p)
   {
      super.onInput(p);
      // Both IDs are replaced unconditionally, even when the reader lacks a key.
      entityIDA = PropertyUtil.getString(p,"entityAID"); 
      entityIDB = PropertyUtil.getString(p,"entityBID"); 
   }
   
   @Override
   public SceneNode createGroup()
   {
      SceneNode g = ensureGroupFor(2);
      g.setDefaultFlags(1<<9 | 1<<8 | 1<<7 | 1<<5 | 1<<4);
      return g;
   }

   public final BehaviorSprite getAttach(int slotID)
   {
      // Any slot number other than 0 selects B; the same holds in getEntityID and attachTo.
      return (slotID == 0) ? attachA : attachB;
   }

   public final String getEntityID(int slotID)
   {
      return (slotID == 0) ? entityIDA : entityIDB;
   }

   public void setAttach(int slotID,BehaviorSprite newAttach)
   {
      attachTo(slotID,newAttach,true);
   }

   protected void attachTo(int slotID,BehaviorSprite newAttach,
                           boolean rebuildJoint)
   {
      if (slotID == 0)
      {
         // Only a detach unflips the previous sprite; swapping directly to another sprite leaves
         // the old one's flip state untouched. rebuildJoint is not read here.
         if ((attachA != null)&&(newAttach == null))
         {
            attachA.setAllFlipped(false);
         }
         attachA = newAttach;
         entityIDA = (newAttach == null) ? null : newAttach.getName();
      }
      else
      {
         if ((attachB != null)&&(newAttach == null))
         {
            attachB.setAllFlipped(false);
         }
         attachB = newAttach;
         entityIDB = (newAttach == null) ? null : newAttach.getName();
      }

   }
}
