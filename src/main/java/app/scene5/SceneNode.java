/*
 * Keeps one node of a scene tree: local and world transforms, an appearance (a ShapeNode that
 * holds the bounds), children in a slot list that can contain null holes, and optionally a
 * gesture-side group, a physics body, observer sprites and one or more ApplyListener components.
 * Changes to the structure send flag 256 up to the root, so updateVisibility recomputes flags 64
 * and 128, which evaluate then reads. Transform edits set word-2 bits on the node and send bit
 * 65536 up the ancestors; updateTransforms later walks down through a MatrixStack, visiting only
 * marked branches. Bounds pass from parent to children in setBoundsNode. Drawing visits children
 * last-to-first before the node itself. Modes change only through setMode, and any component can
 * refuse a change.
 */
package app.scene5;

import app.anim.AnimMapper;
import app.anim.CurveFactory;
import app.anim.CurveSet;
import app.anim.Evaluator;
import app.gesture.BoundsNode;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Ray3D;
import app.geom3d.Shape;
import app.geom3d.Shape2D;
import app.geom3d.SortedSampleBuffer;
import app.input.InputReceiver;
import app.layout.Drawable2;
import app.layout.PaintCallback;
import app.listeners.ApplyListener;
import app.listeners.ListenerList;
import app.listeners.ApplyTarget;
import app.math.MathUtil;
import app.pool.PooledItem;
import app.property.PropertyReader;
import app.property.PropertyWriter;
import app.resid.NamedLookup;
import app.transform.Matrix4;
import app.transform.MatrixStack;
import app.transform.Transform;
import app.visit.Traversal;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;
import ads.collections.PairSupport;
import ads.render.WordFlags;
import ads.sort.CloneUtil;
import ads.sort.Copyable;
import ads.sort.Filter;
import ads.sort.FilteredSink;
import ads.sort.Initializable;
import ads.sort.Releasable;
import ads.sort.InitializerUtil;
import ads.sort.UpdaterUtil;
import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;
import ads.view.Element;
import game.render.Paintable;
import game.render.RenderUtil;
import game.render.ShapeNode;

/**
 * Scene graph node. Children live in an ObjectBlockList that may hold null holes. The loops here
 * treat getNonNullCount() as the number of non-null children and stop once that many are seen. Flag
 * numbers refer to the plain flag methods unless marked word 2, which means the ...At(2, ...)
 * forms.
 */
public class SceneNode extends Element implements ChildContainer, InputReceiver, ApplyTarget, Evaluator, Paintable, Initializable, Releasable {
   /**
    * Single-slot array shared by every node; computeTransformTo reads slot 0 as the common
    * ancestor right after SceneNodes.relationOf receives it.
    */
   private static SceneNode[] scratchNodes;
   /**
    * Shared sample buffer used only by renderSelf's word-2 512 path, which resets it before
    * returning.
    */
   private static final SortedSampleBuffer scratchPath;
   /**
    * Shared hit list that renderSelf clears before each use and passes to collectInto.
    */
   private static final ObjectBlockList scratchList;
   private static final Filter scratchFilter;
   /**
    * Shared scratch vector used by computeBounds and renderSelf; its contents last only until the
    * next use.
    */
   private static final VecF3D scratchVec;
   /**
    * Last limit computed by evaluate; Integer.MAX_VALUE means no child or behavior limited it,
    * which is what hasMinZ tests.
    */
   protected int minZ;
   /**
    * Read by computeBounds: 2 orients toward the relative translation, 1 uses the extracted axis
    * reversed, and any other value uses it as is.
    */
   private short billboardMode;
   /**
    * Starts at Integer.MIN_VALUE in both constructors; the copy constructor then takes the
    * source's value.
    */
   private int cachedIndex;
   /**
    * Kept in 0..255 by setAlpha; new nodes start fully opaque at 255.
    */
   private short alpha;
   /**
    * Current mode; fresh nodes start at -1, and every accepted setMode call resets elapsed.
    */
   int mode;
   /**
    * Time since the last mode change: onStateChanged adds each delta and setMode sets it to zero.
    * In evaluate, children with flag 1 are evaluated at this value rather than at the parent's
    * time.
    */
   private int elapsed;
   /**
    * Holds null, a single listener, or a ListenerList once a second listener has been added; every
    * accessor below checks which of these it is.
    */
   private ApplyListener component;
   /**
    * Assigned only through setParent, which also moves group links between the old and new
    * parent's group trees.
    */
   protected SceneNode parent;
   protected CurveSet behavior;
   Transform localTransform;
   /**
    * May be the same object as localTransform; the copy constructor and updateTransforms check for
    * that identity before treating it as a separate transform.
    */
   protected Transform worldTransform;
   /**
    * When set, propagateUpdate orients this node against it instead of against the reference
    * passed in; copies share it rather than cloning it.
    */
   private SceneNode target;
   protected ShapeNode appearance;
   protected ObjectBlockList children;
   /**
    * Mirror node in the gesture tree; setGroup and the copy constructor point its wrapped node
    * back at this node.
    */
   app.gesture.SceneNode group;
   /**
    * Its user data is set to the owning node by setBody and by the copy constructor.
    */
   private PhysicsBody body;
   /**
    * Created on the first addObserver call with block sizes 2 and 4; each entry's parent is this
    * node.
    */
   private ObjectBlockList observers;

   /**
    * Deep-copies behavior, transforms, appearance, children, group and body, shares target, and
    * starts with no parent and no component. If the source's world transform is the same object as
    * its local one, the copy keeps that aliasing by reusing its own cloned local.
    */
   public SceneNode(SceneNode source) {
      super(source);
      this.cachedIndex = Integer.MIN_VALUE;
      this.alpha = 255;
      this.mode = source.mode;
      this.elapsed = source.elapsed;
      this.component = null;
      this.parent = null;
      // Overwrites the MIN_VALUE set two lines above with the source's value.
      this.cachedIndex = source.cachedIndex;
      this.behavior = (CurveSet)CloneUtil.cloneItem(source.behavior);
      Transform local = this.localTransform = (Transform)CloneUtil.cloneItem(source.localTransform);
      Transform sourceWorld = source.worldTransform;
      this.worldTransform = sourceWorld != source.localTransform ? (Transform)CloneUtil.cloneItem(sourceWorld) : local;
      this.target = source.target;
      this.appearance = (ShapeNode)CloneUtil.cloneItem(source.appearance);
      ObjectBlockList sourceChildren = source.children;
      if (sourceChildren != null) {
         // The count comes from the source, so the loop below sees each source child once even
         // though the copied list is being filled at the same time.
         int count = sourceChildren.getNonNullCount();
         (this.children = (ObjectBlockList)sourceChildren.copy()).clearReferences();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])sourceChildren.getData();
            int found = 0;
            int index = 0;

            // Stops after count non-null children, so trailing holes in the source are never read.
            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  // Type code 10 is the same code ensureGroupFor uses to create groups; a group
                  // copy drops every child that is not a BoundsNode.
                  if (this.first() == 10) {
                     // group nodes only keep their bounds children, packed at the end
                     if (child instanceof BoundsNode) {
                        SceneNode childCopy = (SceneNode)child.copy();
                        // notify is false, so building the copy triggers no markNeedsUpdate; group
                        // links are still updated for non-group copies.
                        childCopy.setParent(this, false);
                        ObjectBlockList list = this.children;
                        // The slot comes from the new list's current getNonNullCount(), not from the
                        // source index, so kept children do not keep their source positions.
                        list.set(childCopy, list.getNonNullCount());
                     }
                  } else {
                     SceneNode childCopy = (SceneNode)child.copy();
                     childCopy.setParent(this, false);
                     // Ordinary nodes keep each child at its source slot, so holes in the source
                     // stay holes in the copy.
                     this.children.set(childCopy, index);
                  }

                  ++found;
               }

               ++index;
            }
         }
      }

      app.gesture.SceneNode groupCopy = (app.gesture.SceneNode)CloneUtil.cloneItem(source.group);
      this.group = groupCopy;
      if (groupCopy != null) {
         // Points the cloned group back at the copy rather than at the source node.
         groupCopy.setWrappedNode(this);
      }

      Copyable sourceBody = source.body;
      if (sourceBody == null) {
         this.body = null;
      } else {
         (this.body = (PhysicsBody)sourceBody.copy()).setUserData(this);
      }

      ObjectBlockList observerCopy = ObjectBlockList.copyOf(source.observers);
      this.observers = observerCopy;
      if (observerCopy != null) {
         int size = observerCopy.size();

         // Each entry of the copied observer list is re-parented to this node.
         for(int i = 0; i < size; ++i) {
            ((BaseSprite)this.observers.get(i)).setParent(this);
         }
      }

   }

   public SceneNode(SceneLayerBase context, int type) {
      // Same as the three-argument form with options 0.
      this(context, type, 0);
   }

   /**
    * A new node starts in mode -1 with flag 1024 set, the flag isVisible reads; nodes that also
    * implement PaintCallback get flag 2048 as well.
    */
   public SceneNode(SceneLayerBase context, int type, int options) {
      super(context, type, options);
      this.cachedIndex = Integer.MIN_VALUE;
      this.alpha = 255;
      this.mode = -1;
      this.set(1024);
      if (this instanceof PaintCallback) {
         this.set(2048);
      }

   }

   /**
    * Gives the growth value that initCapacity passes to initChildren: 0 makes a fixed list,
    * otherwise size, or 4 when size is not positive. Examples: (6, false) gives 0, (6, true) gives
    * 6, (0, true) gives 4.
    */
   static int initialCapacity(int size, boolean growable) {
      if (!growable) {
         return 0;
      } else {
         return size > 0 ? size : 4;
      }
   }

   /**
    * Walks down the subtree and moves every descendant group into or out of targetGroup. Children
    * without a group of their own are searched further. A child with its own group is not
    * descended into, because that group already carries its own subtree.
    */
   private void updateGroupMembership(app.gesture.SceneNode targetGroup, boolean attach) {
      ObjectBlockList list = this.children;
      if (list != null) {
         int count = list.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  SceneNode childGroup = child.group;
                  if (childGroup == null) {
                     child.updateGroupMembership(targetGroup, attach);
                  } else {
                     // Checking the group's parent keeps a group from being added twice or removed
                     // when it is already loose.
                     SceneNode groupParent = childGroup.parent;
                     if (attach) {
                        if (groupParent == null) {
                           targetGroup.addChild2(childGroup);
                        }
                     } else if (groupParent != null) {
                        targetGroup.removeChild2(childGroup);
                     }
                  }

                  ++found;
               }

               ++index;
            }
         }
      }
   }

   /**
    * Unlinks this node's group from the old parent's group tree, assigns the parent, then links
    * under the new one. Group nodes (type 10) skip linking. When notify is true, the old and new
    * parents are each marked for update.
    */
   private void setParent(SceneNode newParent, boolean notify) {
      boolean isGroup = this.first() == 10;
      if (this.parent != null) {
         if (!isGroup) {
            app.gesture.SceneNode currentGroup = this.group;
            if (currentGroup != null && currentGroup.isSelected()) {
               // A selected group is deselected, with argument 2, before it leaves its tree.
               this.group.deselect(2);
            }

            this.updateGroupLink(false, (SceneNode)null);
         }

         if (notify) {
            this.parent.markNeedsUpdate();
         }
      }

      // Assigned between unlink and relink because updateGroupLink finds the group to use by
      // walking up from this.parent.
      this.parent = newParent;
      if (newParent != null) {
         if (!isGroup) {
            this.updateGroupLink(true, (SceneNode)null);
         }

         if (notify) {
            this.parent.markNeedsUpdate();
         }
      }

   }

   /**
    * parentGroup is the nearest group above, found through the parent chain. Without a group of
    * its own, this node moves its descendants' groups into or out of parentGroup. With a group,
    * that group is added to or removed from parentGroup. A non-null oldParent, passed only by
    * setGroup, also moves descendant groups: on attach they leave parentGroup and join ownGroup.
    */
   private void updateGroupLink(boolean attach, SceneNode oldParent) {
      app.gesture.SceneNode ownGroup = this.group;
      SceneNode currentParent = this.parent;
      app.gesture.SceneNode parentGroup;
      if (currentParent == null) {
         parentGroup = null;
      } else {
         parentGroup = currentParent.resolveGroup();
      }

      if (ownGroup == null) {
         if (parentGroup != null) {
            this.updateGroupMembership(parentGroup, attach);
         }

      } else {
         if (parentGroup != null) {
            if (!attach) {
               parentGroup.removeChild2(ownGroup);
               if (oldParent != null) {
                  this.updateGroupMembership(ownGroup, false);
               }

               return;
            }

            // From here, with oldParent set, descendant groups are first removed from parentGroup
            // by the next call and then added under ownGroup by the final call.
            parentGroup.addChild2(ownGroup);
            if (oldParent == null) {
               return;
            }

            this.updateGroupMembership(parentGroup, false);
         }

         // Also reached when there is no parent group; then descendant groups are attached to or
         // detached from this node's own group only.
         this.updateGroupMembership(ownGroup, attach);
      }
   }

   /**
    * Inserts child before the first existing child for which PairSupport.compare returns the
    * wanted code (2 when after is true, 1 otherwise), shifting later children up through
    * insertChildAt. With no match it goes into slot count. Only the first getNonNullCount() slots
    * are scanned, so children are expected to be packed from slot 0.
    */
   private int addChildAtEnd(SceneNode child, boolean after) {
      SceneNode[] nodes = (SceneNode[])this.children.getData();
      byte wanted;
      if (after) {
         wanted = 2;
      } else {
         wanted = 1;
      }

      int count = this.children.getNonNullCount();

      int index;
      // Example: count 3 and compare matches at slot 1, so insertChildAt(1) shifts the old slots 1
      // and 2 up and the method returns 1.
      for(index = 0; index < count; ++index) {
         if (PairSupport.compare(nodes[index], child) == wanted) {
            this.insertChildAt(index, child);
            break;
         }
      }

      // index equals count only when no slot matched, because break leaves it below count.
      if (index == count) {
         this.setChildAt(count, child);
      }

      return index;
   }

   /**
    * Clears word-2 bit 2 on this node. Children with word-2 bit 1 take their bounds again from
    * their own appearance, which must therefore exist. Other children with word-2 bit 2 run reset,
    * which leads back here one level down.
    */
   private void refreshChildrenState() {
      this.clearAt(2, 2);
      ObjectBlockList list = this.children;
      if (list != null) {
         int count = list.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (child.containsAnyAt(2, 1)) {
                     child.setBoundsNode(child.appearance.getBounds());
                  } else if (child.containsAnyAt(2, 2)) {
                     child.reset();
                  }

                  ++found;
               }

               ++index;
            }
         }
      }
   }

   protected static ShapeNode createAppearance() {
      return new ShapeNode();
   }

   private final void renderChildren(Ray3D ray, FilteredSink sink) {
      // reverse is true, so the child in the last slot is drawn first.
      renderList(this.children, ray, sink, true);
   }

   /**
    * Only nodes that have an appearance and visibility flag 1024 are drawn, each with its own
    * world transform. In reverse mode the walk starts at size() - 1, so holes after the last child
    * are just skipped over until count children are found.
    */
   public static void renderList(ObjectBlockList list, Ray3D ray, FilteredSink sink, boolean reverse) {
      if (list != null) {
         int count = list.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])list.getData();
            int found = 0;
            int step = 1;
            int index;
            if (reverse) {
               index = list.size() - 1;
               step = -1;
            } else {
               index = 0;
            }

            while(found < count) {
               SceneNode node = nodes[index];
               if (node != null) {
                  if (node.appearance != null && node.containsAny(1024)) {
                     RenderUtil.drawWithTransform(node, node.worldTransform, ray, sink);
                  }

                  ++found;
               }

               index += step;
            }
         }
      }
   }

   /**
    * Releases every entry that lacks flag 4. Every slot from 0 to size() - 1 is dereferenced, so
    * the list must not contain null entries.
    */
   public static void destroyList(ObjectBlockList list) {
      int size = list.size();

      for(int i = 0; i < size; ++i) {
         SceneNode node = (SceneNode)list.get(i);
         if (!node.containsAny(4)) {
            node.release();
         }
      }

   }

   /**
    * Recurses up to the node just below stopAt, or to the root, and builds out on the way back
    * down. Example: root R (identity), then A (local a), then B (local b).
    * B.accumulateTransform(null, out) resets out at R, composes a at A and b at B. With stopAt A,
    * B seeds out from b alone.
    */
   private void accumulateTransform(SceneNode stopAt, Transform out) {
      Transform local = this.localTransform;
      SceneNode currentParent = this.parent;
      if (currentParent != null && currentParent != stopAt) {
         currentParent.accumulateTransform(stopAt, out);
         if (local != null && !local.isIdentity()) {
            // Identity and missing locals are skipped, because composing them would not change
            // out.
            out.composeWith(0, local);
         }
      } else if (local != null && !local.isIdentity()) {
         out.applyTransform(local);
      } else {
         out.reset();
      }

   }

   /**
    * Nearest group found by looking at this node first and then its ancestors; null when none has
    * one.
    */
   private app.gesture.SceneNode resolveGroup() {
      app.gesture.SceneNode result = this.group;
      if (result == null) {
         SceneNode currentParent = this.parent;
         if (currentParent != null) {
            result = currentParent.resolveGroup();
         }
      }

      return result;
   }

   /**
    * Resets only the local transform and the observers; children and the world transform are not
    * touched.
    */
   @Override
   public void initialize() {
      Transform local = this.localTransform;
      if (local != null) {
         local.reset();
      }

      ObjectBlockList list = this.observers;
      if (list != null) {
         InitializerUtil.initializeAll(list);
      }

   }

   public final ShapeNode getAppearance() {
      return this.appearance;
   }

   public void onAttached(SceneNode node) {
      // Flag 4096 is the pending-mode flag that hasPendingMode reads, so the next onStateChanged
      // tries setMode(getPendingMode()).
      this.set(4096);
   }

   protected ArrayFactory createChildList() {
      return NodeArrayFactory.getInstance();
   }

   public void onChildrenChanged(SceneNode[] nodes) {
   }

   /**
    * A node with word-2 bit 1 takes its bounds from its appearance, or BoundingBox.ZERO when
    * word-2 bit 4 or 128 (132) is set; otherwise word-2 bit 2 refreshes the children.
    */
   @Override
   public final void reset() {
      if (this.containsAnyAt(2, 1)) {
         this.setBoundsNode(this.containsAnyAt(2, 132) ? BoundingBox.ZERO : this.appearance.getBounds());
      } else if (this.containsAnyAt(2, 2)) {
         this.refreshChildrenState();
      }

   }

   /**
    * Returns the raw slot, so a hole gives null just as an out-of-list index does when there is no
    * list.
    */
   public final SceneNode childAt(int index) {
      ObjectBlockList list = this.children;
      return list == null ? null : (SceneNode)list.get(index);
   }

   public void refreshIndex(int index) {
      // Applies the current mode again; setMode resets elapsed and runs the component's apply as
      // for any other change.
      this.setMode(this.mode);
   }

   @Override
   public final boolean isVisible() {
      return this.containsAny(1024);
   }

   /**
    * Flag 16 makes removals compact the list, as removeChildAt also does. The result is false if
    * any removal returned null.
    */
   public boolean removeAllChildren() {
      ObjectBlockList list = this.children;
      boolean allRemoved = true;
      if (list != null) {
         int count = list.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            boolean compact = this.containsAll(16);
            int found = 0;
            int index = 0;

            while(found < count) {
               if (nodes[index] != null) {
                  if (this.removeChildAt(index) == null) {
                     allRemoved = false;
                  }

                  ++found;
               }

               // a compacting list moves the next child into the same slot
               if (!compact || nodes[index] == null) {
                  ++index;
               }
            }
         }
      }

      return allRemoved;
   }

   public final int indexOfChild(SceneNode child) {
      return this.children.indexOfFrom(child, 0);
   }

   /**
    * Flag 16 decides whether the slot is closed up or left as a hole.
    */
   public final SceneNode removeChildAt(int index) {
      return this.detachChild(index, this.containsAll(16));
   }

   /**
    * position counts non-null children, not slots. Example: slots [A, null, B] with position 1
    * gives B. Positions at or beyond the child count give null.
    */
   public SceneNode getNthChild(int position) {
      ObjectBlockList list = this.children;
      if (list != null) {
         int count = list.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (found == position) {
                     return child;
                  }

                  ++found;
               }

               ++index;
            }
         }
      }

      return null;
   }

   /**
    * Compacting removal shifts later children down; otherwise a null hole keeps the other indices
    * stable. The removed child's parent is cleared with notify. Flag 32 is dropped once no child
    * is left, and flag 256 goes up to the root so updateVisibility recomputes.
    */
   public SceneNode detachChild(int index, boolean compact) {
      SceneNode removed = (SceneNode)(compact ? this.children.removeAt(index) : this.children.set(null, index));
      if (removed != null) {
         removed.setParent((SceneNode)null, true);
         if (this.children.getNonNullCount() == 0) {
            this.clear(32);
         }

         SceneNodes.setFlagUpToRoot(this, 0, 256);
      }

      return removed;
   }

   public final ObjectBlockList getChildren() {
      return this.children;
   }

   public final SceneNode removeChild2(SceneNode child) {
      // Returns null when child is not in this list.
      int index = this.children.indexOfFrom(child, 0);
      return index == -1 ? null : this.removeChildAt(index);
   }

   public final int getAlpha() {
      return this.alpha;
   }

   public void refreshChildren() {
      // Removes every child, by the same compacting rule as removeChildAt.
      this.removeAllChildren();
   }

   public int getChildIndex(SceneNode child) {
      return this.indexOfChild(child);
   }

   /**
    * A sole component clears the field. Inside a ListenerList only that entry is removed, and the
    * list object stays. Flag 512, which addComponent sets for AnimMapper listeners, is cleared
    * whenever an AnimMapper is passed in.
    */
   public void removeComponent(ApplyListener listener) {
      ApplyListener current = this.component;
      if (current == listener) {
         this.component = null;
      } else if (current instanceof ListenerList) {
         ((ListenerList)current).remove(listener);
      }

      if (listener instanceof AnimMapper) {
         this.clear(512);
      }

   }

   public final BaseSprite getObserver(int index) {
      // Requires observers to exist, since the list is created only by addObserver or copying.
      return (BaseSprite)this.observers.get(index);
   }

   public void removeAllComponents() {
      // Walks backwards so removing an entry does not shift indices that are still to be visited;
      // only AnimMapper listeners are removed.
      for(int i = this.getComponentCount() - 1; i >= 0; --i) {
         ApplyListener listener = this.getComponentAt(i);
         if (listener instanceof AnimMapper) {
            this.removeComponent(listener);
         }
      }

   }

   /**
    * Returns the topmost ancestor, or null when that node is not a SceneEntity.
    */
   public SceneEntity getRootScene() {
      SceneNode node;
      for(node = this; node.parent != null; node = node.parent) {
      }

      return node instanceof SceneEntity ? (SceneEntity)node : null;
   }

   /**
    * A null newChild means plain removal. In sorted mode (flag 32768, as in addChild2) with more
    * than one child and a different span, the old child is removed with compaction and the new one
    * is placed by sorted insert. Otherwise the new child takes the old slot.
    */
   public final void replaceChild(SceneNode oldChild, SceneNode newChild) {
      int index = this.indexOfChild(oldChild);
      if (newChild == null) {
         this.removeChildAt(index);
      } else if (this.containsAny(32768) && this.children.getNonNullCount() != 1 && !PairSupport.sameSpan(oldChild, newChild)) {
         this.detachChild(index, true);
         this.addChildAtEnd(newChild, true);
      } else {
         this.setChildAt(index, newChild);
      }

   }

   /**
    * The property is first offered to the local transform; if taken, the transform is dirtied and
    * the parent marked for update. Otherwise property 15 enables the node when values[0] >= 0.5,
    * and 19 sets alpha from values[0] * 255, truncated and clamped. Example: 0.5 gives 127.
    * Anything else returns false.
    */
   @Override
   public boolean fill(int property, float[] values) {
      Transform local = this.localTransform;
      boolean applied;
      if (local == null) {
         applied = false;
      } else {
         applied = CurveFactory.applyArg(local, property, values);
      }

      if (applied) {
         this.markTransformDirty();
         SceneNode currentParent = this.parent;
         if (currentParent != null) {
            currentParent.markNeedsUpdate();
         }
      } else {
         if (property == 15) {
            this.setEnabled(values[0] >= 0.5F);
         } else if (property == 19) {
            this.setAlpha((int)(values[0] * 255.0F));
         } else {
            return false;
         }

         applied = true;
      }

      return applied;
   }

   public final app.gesture.SceneNode getGroup() {
      return this.group;
   }

   public void replaceObserver(BaseSprite oldObserver, BaseSprite newObserver) {
      // Does nothing when oldObserver is not in the list; the list must exist.
      int index = this.observers.indexOf(oldObserver);
      if (index != -1) {
         this.observers.set(newObserver, index);
      }

   }

   /**
    * Returns the smallest limit over the behavior (flag 64) and the children (flag 128),
    * Integer.MAX_VALUE when neither applies. Example: behavior 40, children 25 and 60 give 25,
    * which is also cached in minZ. Flags 64 and 128 are those recomputed by updateVisibility.
    */
   @Override
   public int evaluate(int time) {
      int limit;
      if (this.containsAny(64)) {
         limit = this.getBehaviorLimit(time);
      } else {
         limit = Integer.MAX_VALUE;
      }

      if (this.containsAny(128)) {
         int count = this.children.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  int childLimit;
                  if (child.containsAny(1)) {
                     childLimit = child.evaluate(child.elapsed);
                  } else {
                     childLimit = child.evaluate(time);
                  }

                  if (childLimit < limit) {
                     limit = childLimit;
                  }

                  ++found;
               }

               ++index;
            }
         }
      }

      this.minZ = limit;
      return limit;
   }

   @Override
   protected int initialSize() {
      return 3;
   }

   /**
    * Counts slots including holes; getChildrenCount counts only non-null ones. Example: [A, null,
    * B] gives 3 here and 2 there.
    */
   public int getChildrenCount2() {
      ObjectBlockList list = this.children;
      return list == null ? 0 : list.size();
   }

   public void setBehavior(CurveSet behavior) {
      this.behavior = behavior;
      // Sends flag 256 to the root so the next updateVisibility recomputes flag 64 from
      // hasBehavior.
      SceneNodes.setFlagUpToRoot(this, 0, 256);
   }

   public final int getChildrenCount() {
      ObjectBlockList list = this.children;
      return list == null ? 0 : list.getNonNullCount();
   }

   /**
    * The group receives the appearance through setRenderTransform only when it wraps this node.
    */
   public void setAppearance(ShapeNode appearance) {
      this.appearance = appearance;
      app.gesture.SceneNode currentGroup = this.group;
      if (currentGroup != null && currentGroup.getWrappedNode() == this) {
         this.group.setRenderTransform(appearance);
      }

      this.markNeedsUpdate();
   }

   /**
    * Counts non-null children with flag 1024, the flag isVisible reads.
    */
   public int countEnabledChildren() {
      ObjectBlockList list = this.children;
      if (list != null) {
         int count = list.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;
            int enabled = 0;
            int index = 0;

            while(found < count) {
               WordFlags node = nodes[index];
               if (node != null) {
                  if (node.containsAny(1024)) {
                     ++enabled;
                  }

                  ++found;
               }

               ++index;
            }

            return enabled;
         }
      }

      return 0;
   }

   public final void markNeedsUpdate() {
      SceneNodes.updateFocusChain(this);
   }

   public final int getObserverCount() {
      ObjectBlockList list = this.observers;
      return list == null ? 0 : list.size();
   }

   /**
    * A null child removes the slot. Indices past the capacity grow the list, and indices past the
    * size get null filler first. Example: size 2, index 4 adds two nulls and then the child at
    * slot 4. A child that is replaced is detached with notify. Returns the replaced child or null.
    */
   public SceneNode setChildAt(int index, SceneNode child) {
      if (child == null) {
         return this.removeChildAt(index);
      } else {
         if (index > this.children.capacity()) {
            this.children.ensureCapacity(index + 1);
         }

         int size = this.children.size();
         SceneNode previous = null;
         if (index < size) {
            previous = (SceneNode)this.children.set(child, index);
            if (previous != null) {
               previous.setParent((SceneNode)null, true);
            }
         } else {
            if (index > size) {
               this.children.addNulls(index - size);
            }

            this.children.add(child);
         }

         // Parent assignment also links the child's group under this node's group tree.
         child.setParent(this, true);
         child.markTransformDirty();
         // Flag 256 to the root makes updateVisibility recompute; children with 8192 or 16384
         // (24576) also send 16384 up so propagateUpdate descends to them.
         SceneNodes.setFlagUpToRoot(this, 0, 256);
         if (child.containsAny(24576)) {
            SceneNodes.setFlagUpToRoot(this, 0, 16384);
         }

         // Flag 32 marks the list as non-empty; detachChild clears it when the last child leaves.
         this.set(32);
         return previous;
      }
   }

   public final int getComponentCount() {
      ApplyListener current = this.component;
      if (current instanceof ListenerList) {
         return ((ListenerList)current).size();
      } else {
         return current != null ? 1 : 0;
      }
   }

   /**
    * Fills consecutive slots starting at index; a null entry removes whatever occupies its slot.
    */
   public final void addChildrenAt(int index, SceneNode[] nodes) {
      for(int i = 0; i < nodes.length; ++i) {
         this.setChildAt(index + i, nodes[i]);
      }

   }

   public final SceneNode getParent() {
      return this.parent;
   }

   public void setAlpha(int alpha) {
      // Example: 300 is stored as 255 and -5 as 0.
      this.alpha = (short)MathUtil.clampInt(alpha, 0, 255);
   }

   public final PhysicsBody getBody() {
      return this.body;
   }

   /**
    * Passes scene to every non-null child, depth first.
    */
   public void setSceneRecursive(SceneEntity scene) {
      ObjectBlockList list = this.children;
      if (list != null) {
         int count = list.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  child.setSceneRecursive(scene);
                  ++found;
               }

               ++index;
            }
         }
      }

   }

   /**
    * A scratch of the local transform is obtained, and releaseScratch(1) is called afterwards. A
    * null out is replaced by a new vector; a given one is transformed in place.
    */
   public VecF3D computeRelativePosition(SceneNode other, VecF3D out) {
      // Calling with other as an ancestor or relative of this node gives out expressed through the
      // chain computeTransformTo builds; transformVector side 1 is the same side
      // getBoundsRelativeTo uses for points.
      Transform local = this.getLocalTransform();
      Transform temp = local.obtainScratch(1);
      this.computeTransformTo(other, temp);
      if (out == null) {
         out = new VecF3D();
      }

      temp.transformVector(out, 1);
      local.releaseScratch(1);
      return out;
   }

   public void onPreRender(PropertyWriter hook) {
   }

   /**
    * An old group is unlinked only when it is actually linked, meaning this node has a parent or
    * the group has children. Passing this.parent as oldParent makes updateGroupLink also move
    * descendant groups. The new group is then wrapped around this node and linked under the same
    * condition.
    */
   public void setGroup(app.gesture.SceneNode newGroup) {
      SceneNode oldGroup = this.group;
      if (oldGroup != null && (this.parent != null || oldGroup.getChildrenCount() > 0)) {
         this.updateGroupLink(false, this.parent);
      }

      this.group = newGroup;
      if (newGroup != null) {
         newGroup.setWrappedNode(this);
         if (this.parent != null || this.group.getChildrenCount() > 0) {
            this.updateGroupLink(true, this.parent);
         }
      }

   }

   @Override
   protected void onDestroy() {
      // After Element's own cleanup, the behavior curves are destroyed too.
      super.onDestroy();
      CurveSet currentBehavior = this.behavior;
      if (currentBehavior != null) {
         currentBehavior.destroy();
      }

   }

   public final SceneLayerBase getGameContext() {
      // The owner is expected to be a SceneLayerBase.
      return (SceneLayerBase)this.getOwner();
   }

   public void ensureGroup() {
      // Creates a group only when none is set; createGroup can be overridden to choose the group.
      if (this.getGroup() == null) {
         this.createGroup();
      }

   }

   /**
    * Order matters. Children first take the incoming bounds, except those with word-2 bits 16 or
    * 32, whose bit-16 members are deferred. Then the node combines (word-2 bit 4) and collects
    * (word-2 bit 128). Then deferred children get the final box. The result goes to the
    * appearance, or a null result sets style mask 0.
    */
   @Override
   public final void setBoundsNode(BoundingBox bounds) {
      BoundingBox result = null;
      BoundingBox pooled;
      if (bounds != null) {
         ObjectBlockList list = this.children;
         int count;
         if (list == null) {
            count = 0;
         } else {
            count = list.getNonNullCount();
         }

         SceneNode[] nodes;
         int deferred;
         // A word-2 bit 2 child refreshes all children again with refreshChildrenState, once for
         // each such child met.
         if (count > 0) {
            nodes = (SceneNode[])this.children.getData();
            int found = 0;
            deferred = 0;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (child.containsAnyAt(2, 1)) {
                     if (child.containsAnyAt(2, 48)) {
                        // these children are updated after this node's bounds are known
                        if (child.containsAnyAt(2, 16)) {
                           ++deferred;
                        }
                     } else {
                        child.setBoundsNode(bounds);
                     }
                  } else if (child.containsAnyAt(2, 2)) {
                     this.refreshChildrenState();
                  }

                  ++found;
               }

               ++index;
            }
         } else {
            nodes = null;
            deferred = 0;
         }

         pooled = BoundingBox.obtainPooled();
         boolean combines = this.containsAnyAt(2, 4);
         boolean collects = this.containsAnyAt(2, 128);
         if (combines) {
            result = this.combineBounds(bounds, pooled);
         }

         if (collects) {
            // Only the children pushed in the first pass count here; deferred ones have not
            // received bounds yet.
            if (count - deferred > 0) {
               this.onBoundsChanged(result);
               if (result != null) {
                  if (result != pooled) {
                     // A combined box other than pooled is copied into pooled, so applyBounds
                     // works on the pooled box.
                     pooled.copyFrom(result);
                     bounds = pooled;
                  } else {
                     bounds = result;
                  }

                  this.applyBounds(bounds);
               } else {
                  // With no combined box, pooled is reset and kept only if applyBounds reports a
                  // movable child; otherwise bounds becomes null.
                  pooled.reset();
                  if (this.applyBounds(pooled)) {
                     bounds = pooled;
                  } else {
                     bounds = result;
                  }
               }
            } else {
               bounds = result;
            }
         } else if (result != null || combines) {
            bounds = result;
         }

         if (deferred > 0) {
            int found = 0;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  // Deferred children need both word-2 bits 1 and 16 (17) to receive the final
                  // box.
                  if (child.containsAllAt(2, 17)) {
                     child.setBoundsNode(bounds);
                  }

                  ++found;
               }

               ++index;
            }
         }

         // Collecting nodes already ran onBoundsChanged above, so it is only called here for the
         // other nodes.
         if (bounds != null && !collects) {
            this.onBoundsChanged(bounds);
         }

         result = bounds;
      } else {
         pooled = null;
      }

      ShapeNode currentAppearance = this.appearance;
      if (result == null) {
         currentAppearance.setStyleMask(0);
      } else {
         currentAppearance.setBoundsAndUpdate(result);
         if (this.body != null) {
            this.updateBodyBinding();
         }
      }

      // Pairs with obtainPooled, which runs only when incoming bounds were non-null.
      if (pooled != null) {
         BoundingBox.recyclePool();
      }

      // Clears word-2 bit 1, the bit reset and refreshChildrenState test before recomputing
      // bounds.
      this.clearAt(2, 1);
   }

   /**
    * A body in a world that reports a collision at the local transform sets word-2 bit 32768 and
    * sends 65536 up the ancestors, the same marking markTransformDirty uses. Pending modes are
    * then applied until one is refused. Elapsed grows last, so after a change with delta 16 it
    * reads 16.
    */
   @Override
   protected void onStateChanged(int delta) {
      PhysicsBody currentBody = this.body;
      if (currentBody != null && currentBody.getWorld() != null && this.body.checkCollision(this.localTransform)) {
         this.setAt(2, 32768);
         SceneNodes.setFlagUpToRoot(this.parent, 2, 65536);
      }

      // setMode clears flag 4096, so this loops again only if onModeChanged or a listener sets it
      // again.
      while(this.hasPendingMode()) {
         if (!this.setMode(this.getPendingMode())) {
            break;
         }
      }

      this.elapsed += delta;
   }

   public final int getMode() {
      return this.mode;
   }

   protected int getExtraMode() {
      // Default extra mode is 0.
      return 0;
   }

   /**
    * A single component answers only for index 0; any other index gives null.
    */
   public final ApplyListener getComponentAt(int index) {
      ApplyListener current = this.component;
      if (current instanceof ListenerList) {
         return ((ListenerList)current).getListener(index);
      } else {
         return current != null && index == 0 ? current : null;
      }
   }

   /**
    * A new body is tied back to this node and fitted to the current bounds when there are any;
    * null just clears the field.
    */
   public void setBody(PhysicsBody body) {
      this.body = body;
      if (body != null) {
         body.setUserData(this);
         BoundingBox bounds = this.getBoundsNode();
         if (bounds != null) {
            this.body.fitShapesToBounds(bounds);
         }
      }

   }

   protected int getPendingMode() {
      // Default target of pending-mode changes in onStateChanged.
      return 0;
   }

   /**
    * Default binding fits the body's shapes to the given box; updateBodyBinding chooses which box.
    */
   protected void bindBody(PhysicsBody body, BoundingBox bounds) {
      body.fitShapesToBounds(bounds);
   }

   public void onEnter() {
   }

   public final String getName2() {
      // Same as resolveName with no prefix, so it may generate and store a name.
      return this.resolveName((String)null);
   }

   public void onInput(PropertyReader hook) {
   }

   /**
    * Returns the slot used, or -1. Sorted mode (flag 32768) places the child by order. Otherwise
    * the first hole is reused. With no hole the list grows by one slot when capacity allows, or
    * the child is appended when the list has growth. A full fixed list, or no list, gives -1 and
    * the child is not added.
    */
   public final int addChild2(SceneNode child) {
      ObjectBlockList list = this.children;
      int result = -1;
      if (list != null) {
         if (this.containsAny(32768)) {
            result = this.addChildAtEnd(child, true);
         } else {
            int index = this.children.indexOfFrom(null, 0);
            if (index == -1) {
               int size = this.children.size();
               if (this.children.capacity() > size) {
                  // After the size grows, index is below size, so setChildAt stores into that slot
                  // instead of appending.
                  this.children.setSize(size + 1);
                  index = size;
               } else if (this.children.getGrowth() > 0) {
                  // index equals size here, so setChildAt appends the child.
                  index = this.children.size();
               }
            }

            if (index != -1) {
               this.setChildAt(index, child);
               result = index;
            }
         }
      }

      return result;
   }

   /**
    * An existing name is returned as is. Otherwise names come from the context using this node's
    * two type codes and prefix, retried while the root scene already has a node of that name. With
    * no root scene the first name generated is taken. The chosen name is stored.
    */
   public final String resolveName(String prefix) {
      String name = this.getName();
      if (name == null) {
         SceneEntity root = this.getRootScene();

         // generate names until one is unused in the scene
         do {
            name = this.getGameContext().nextName(this.first(), this.second(), prefix);
         } while(root != null && SceneNodes.findFirstByName(root, name) != null);

         this.setName(name);
         return name;
      } else {
         return name;
      }
   }

   /**
    * The component can refuse through canApply, leaving the node unchanged. On accept, elapsed is
    * reset, the pending flag 4096 is cleared, and onModeChanged runs before the component's apply.
    * Setting the same mode again still resets and notifies.
    */
   public final boolean setMode(int mode) {
      int previous = this.mode;
      ApplyListener listener = this.component;
      if (listener != null && !listener.canApply(this, previous, mode)) {
         return false;
      } else {
         this.mode = mode;
         this.elapsed = 0;
         this.clear(4096);
         this.onModeChanged(previous, mode);
         // Read again so that a component added or removed by onModeChanged is the one applied.
         ApplyListener current = this.component;
         if (current != null) {
            current.apply(this, previous, mode);
         }

         return true;
      }
   }

   public final int getElapsed() {
      return this.elapsed;
   }

   /**
    * Mirrors the new transform to the group through setLighting only when the group wraps this
    * node; the transform is not marked dirty here.
    */
   public void setLocalTransform(Transform transform) {
      this.localTransform = transform;
      app.gesture.SceneNode currentGroup = this.group;
      if (currentGroup != null && currentGroup.getWrappedNode() == this) {
         this.group.setLighting(transform);
      }

   }

   /**
    * Nodes with flag 262144 leave their parent and go to the context's bucket pool for reuse; all
    * others are fully destroyed.
    */
   @Override
   public void release() {
      if (this.containsAny(262144)) {
         SceneNode currentParent = this.parent;
         if (currentParent != null) {
            currentParent.removeChild2(this);
         }

         this.getGameContext().getBucketPool().addSprite(this);
      } else {
         this.destroy();
      }

   }

   /**
    * Null entries are skipped, unlike addChildrenAt, and each child goes to whatever slot
    * addChild2 picks.
    */
   public final void addChildren(SceneNode[] nodes) {
      for(int i = 0; i < nodes.length; ++i) {
         SceneNode node = nodes[i];
         if (node != null) {
            this.addChild2(node);
         }
      }

   }

   public final Transform getLocalTransform() {
      return this.localTransform;
   }

   /**
    * Mirrors the transform to the group through setLocalVisuals only when the group wraps this
    * node.
    */
   public void setWorldTransform(Transform transform) {
      this.worldTransform = transform;
      app.gesture.SceneNode currentGroup = this.group;
      if (currentGroup != null && currentGroup.getWrappedNode() == this) {
         this.group.setLocalVisuals(transform);
      }

   }

   @Override
   public void destroy() {
      // Children are released first, then this node leaves its parent, then Element cleanup runs,
      // and finally the group is destroyed and dropped.
      this.destroyChildren();
      SceneNode currentParent = this.parent;
      if (currentParent != null) {
         currentParent.removeChild2(this);
      }

      super.destroy();
      SceneNode currentGroup = this.group;
      if (currentGroup != null) {
         currentGroup.destroy();
         this.group = null;
      }

   }

   public void onListChanged(ObjectBlockList list, int index) {
   }

   public final Transform getTransformSynced() {
      // Marks dirty before handing out the transform, so edits the caller makes reach the next
      // updateTransforms.
      this.markTransformDirty();
      return this.localTransform;
   }

   /**
    * Sets or clears flag 1024 and passes the same state to the group when there is one.
    */
   public void setEnabled(boolean enabled) {
      app.gesture.SceneNode currentGroup;
      boolean groupEnabled;
      if (enabled) {
         this.set(1024);
         currentGroup = this.group;
         if (currentGroup == null) {
            return;
         }

         groupEnabled = true;
      } else {
         this.clear(1024);
         currentGroup = this.group;
         if (currentGroup == null) {
            return;
         }

         groupEnabled = false;
      }

      currentGroup.setEnabled(groupEnabled);
   }

   /**
    * Nothing is drawn unless the appearance gives a distance that is non-negative and not
    * Float.MAX_VALUE. Children are drawn before the node itself, last slot first, unless word-2
    * bit 512 or 1024 (1536) is set. The node itself is drawn only if the sink's filter passes it.
    */
   @Override
   public void draw(Ray3D ray, FilteredSink sink) {
      ShapeNode currentAppearance = this.appearance;
      if (currentAppearance != null) {
         float distance = currentAppearance.computeDistance(ray);
         if (distance >= 0.0F && distance != Float.MAX_VALUE) {
            if (!this.containsAnyAt(2, 1536)) {
               this.renderChildren(ray, sink);
            }

            if (sink.passesFilter(this)) {
               this.renderSelf(ray, distance, sink);
            }
         }
      }

   }

   /**
    * Creates the list on first use and makes this node the observer's parent.
    */
   public final void addObserver(BaseSprite observer) {
      if (this.observers == null) {
         this.observers = new ObjectBlockList(2, 4);
      }

      this.observers.add(observer);
      observer.setParent(this);
   }

   /**
    * Returns false and leaves out untouched when the nodes are unrelated. When accumulating from
    * this node can stop at other, out is that chain. In the opposite case, out is the chain from
    * other up to this node, inverted. Otherwise both chains up to the common ancestor are built,
    * and the inverse of other's is composed with this node's.
    */
   public boolean computeTransformTo(SceneNode other, Transform out) {
      int relation = SceneNodes.relationOf(this, other, scratchNodes);
      if (relation == 0) {
         return false;
      } else {
         if (Traversal.isFlagOne(relation)) {
            this.accumulateTransform(other, out);
         } else if (Traversal.isFlagTwo(relation)) {
            other.accumulateTransform(this, out);
            out.invertInPlace();
         } else {
            // go through the common ancestor found by relationOf
            Transform temp = out.obtainScratch(1);
            this.accumulateTransform(scratchNodes[0], temp);
            other.accumulateTransform(scratchNodes[0], out);
            out.invertInPlace();
            out.composeWith(0, temp);
            out.releaseScratch(1);
         }

         return true;
      }
   }

   public final boolean setEnabledIfChanged(boolean enabled) {
      // Returns whether the state actually changed, so callers can skip work when it did not.
      if (this.containsAny(1024) != enabled) {
         this.setEnabled(enabled);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The first listener is stored directly. A second turns the field into a ListenerList(4, 8)
    * holding both. Duplicates are not checked here; addComponentIfAbsent does that. AnimMapper
    * listeners set flag 512.
    */
   public final void addComponent(ApplyListener listener) {
      ApplyListener current = this.component;
      if (current == null) {
         this.component = listener;
      } else {
         ListenerList list;
         if (!(current instanceof ListenerList)) {
            list = new ListenerList(4, 8);
            list.add(this.component);
            this.component = list;
         } else {
            list = (ListenerList)current;
         }

         list.add(listener);
      }

      if (listener instanceof AnimMapper) {
         this.set(512);
      }

   }

   public void accumulateWorldTransform(Transform out) {
      // A null stop runs the chain up to the root, giving the full world composition.
      this.accumulateTransform((SceneNode)null, out);
   }

   public final void markTransformDirty() {
      // 163840 sets word-2 bits 32768 and 131072 on this node, and 65536 marks each ancestor.
      // updateTransforms descends into children with 32768 or 65536, forces nodes with 32768,
      // resolves body contacts on 131072, and then clears all three (229376).
      this.setAt(2, 163840);
      SceneNodes.setFlagUpToRoot(this.parent, 2, 65536);
   }

   /**
    * Resets the local transform to identity, then orients it from the transform relative to
    * reference, or from the world transform when reference is null. Mode 2 uses mixAll (look at) with the
    * relative translation. Other modes look along an axis extracted from the matrix, reversed for
    * mode 1, so that transform must be a Matrix4.
    */
   public void computeBounds(SceneNode reference) {
      // getTransformSynced marks the node dirty, so the new orientation is picked up by the next
      // updateTransforms.
      Transform local = this.getTransformSynced();
      Transform temp = local.obtainScratch(1);
      local.reset();
      if (reference == null) {
         temp.applyTransform(this.getWorldTransform());
      } else {
         reference.computeTransformTo(this, temp);
      }

      if (this.billboardMode == 2) {
         VecF3D position = scratchVec;
         temp.getTranslation(position);
         local.mixAll(VecF3D.ZERO, position, VecF3D.UNIT_Y);
      } else {
         Matrix4 matrix = (Matrix4)temp;
         VecF3D axis = scratchVec;
         // Only the third axis output is requested; the first two outputs are null.
         matrix.extractAxes((VecF3D)null, (VecF3D)null, axis, 0, false);
         if (this.billboardMode == 1) {
            axis.negate();
         }

         local.mixVectors(axis, VecF3D.UNIT_Y);
      }

      local.releaseScratch(1);
   }

   public final Transform getWorldTransform() {
      return this.worldTransform;
   }

   /**
    * Nodes with flag 8192 re-orient against their own target when set, or else against reference.
    * Only nodes with flag 16384, which setChildAt sends up for such children, pass the same
    * reference on to their children.
    */
   public void propagateUpdate(SceneNode reference) {
      if (this.containsAny(8192)) {
         SceneNode currentTarget = this.target;
         if (currentTarget == null) {
            this.computeBounds(reference);
         } else {
            this.computeBounds(currentTarget);
         }
      }

      if (this.children != null && this.containsAny(16384)) {
         int count = this.children.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  child.propagateUpdate(reference);
                  ++found;
               }

               ++index;
            }
         }
      }
   }

   /**
    * Default gives null. A word-2 bit 4 node that keeps this default thus ends setBoundsNode with
    * null bounds unless its collect path supplies the pooled box. Returning out itself avoids a
    * copy there.
    */
   protected BoundingBox combineBounds(BoundingBox bounds, BoundingBox out) {
      return null;
   }

   /**
    * The list is made with the given initial size and growth, and its slot count is preset to size
    * as holes. Example: initCapacity(5, true) gives five empty slots and growth 5.
    */
   public void initChildren(int size, int initial, int growth) {
      ObjectBlockList list = this.children = new ObjectBlockList(initial, growth, this.createChildList());
      if (size > 0) {
         list.setSize(size);
      }

   }

   /**
    * Recomputes flags 64 (has behavior) and 128 (some child active) only when flag 256 is set.
    * setChildAt, detachChild and setBehavior pass 256 to setFlagUpToRoot. Otherwise the method
    * returns the cached pair (192 = 64 + 128). Every child is visited even after one reports
    * activity, so each one clears its own 256.
    */
   public boolean updateVisibility() {
      if (this.containsAny(256)) {
         this.clear(256);
         boolean hasBehavior = this.hasBehavior();
         this.assign(64, hasBehavior);
         ObjectBlockList list = this.children;
         int count;
         boolean childActive;
         // Children are counted even when this node has a behavior, so each child's own flag 256
         // is handled in the same pass.
         if (list != null && (count = list.getNonNullCount()) > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;
            childActive = false;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (child.updateVisibility()) {
                     childActive = true;
                  }

                  ++found;
               }

               ++index;
            }
         } else {
            childActive = false;
         }

         this.assign(128, childActive);
         return hasBehavior || childActive;
      } else {
         return this.containsAny(192);
      }
   }

   public final boolean containsChild(SceneNode child) {
      ObjectBlockList list = this.children;
      if (list == null) {
         return false;
      } else {
         // Matches by list search; false when there is no list.
         return list.indexOfFrom(child, 0) != -1;
      }
   }

   public void initCapacity(int size, boolean growable) {
      // Uses size as both the preset slot count and the initial block size; the growth comes from
      // initialCapacity.
      this.initChildren(size, size, initialCapacity(size, growable));
   }

   /**
    * A null is inserted first so later slots shift up, and setChildAt then fills the new hole
    * without replacing anything. Example: [A, B] with X at 1 gives [A, X, B].
    */
   public final int insertChildAt(int index, SceneNode child) {
      this.children.insertAt(null, index);
      this.setChildAt(index, child);
      return index;
   }

   /**
    * Word-2 bit 4096 binds the body to this node's bounds. Word-2 bit 8192 binds it to the root
    * node's bounds instead, which requires this node to be a Drawable2. The body must be non-null.
    */
   public final void updateBodyBinding() {
      if (this.containsAnyAt(2, 4096)) {
         this.bindBody(this.body, this.getBoundsNode());
      } else if (this.containsAnyAt(2, 8192)) {
         SceneNode root = ((Drawable2)this).getRootNode();
         this.bindBody(this.body, root.getBoundsNode());
      }

   }

   @Override
   public void removeChild(SceneNode child) {
      this.removeChild2(child);
   }

   @Override
   public void addChild(SceneNode child) {
      this.addChild2(child);
   }

   public app.gesture.SceneNode getOrCreateGroup() {
      // Same as ensureGroupFor with subtype 0.
      return this.ensureGroupFor(0);
   }

   /**
    * A non-identity local is composed onto a newly pushed stack entry. Only forced nodes recompute
    * the world transform, from the pushed entry or the current stack top, unless world aliases
    * local. Forced nodes also copy the outline to the appearance and resolve body contacts when
    * word-2 bit 131072 is set. Children are visited when forced or marked.
    */
   public void updateTransforms(MatrixStack stack, boolean force) {
      Transform local = this.localTransform;
      boolean pushed = local != null && !local.isIdentity();
      Transform current;
      if (pushed) {
         current = stack.pushAndGet();
         current.composeWith(0, this.localTransform);
      } else {
         current = null;
      }

      if (force) {
         Transform world = this.worldTransform;
         if (world != null && world != this.localTransform) {
            Transform source = current == null ? stack.getCurrent() : current;
            this.worldTransform.applyTransform(source);
         }

         ShapeNode currentAppearance = this.appearance;
         if (currentAppearance != null) {
            currentAppearance.copyOutlineTo(this.worldTransform);
         }

         PhysicsBody currentBody = this.body;
         if (currentBody != null && currentBody.getWorld() != null && this.containsAnyAt(2, 131072)) {
            this.body.resolveContacts(this.localTransform);
         }
      }

      // Clears this node's dirty bits 32768, 65536 and 131072 before the children are visited; the
      // children's bits are separate.
      this.clearAt(2, 229376);
      ObjectBlockList list = this.children;
      if (list != null) {
         int count = list.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;
            int index = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (force || child.containsAnyAt(2, 98304)) {
                     // A child is forced when the parent is forced or the child itself carries
                     // word-2 bit 32768.
                     child.updateTransforms(stack, force || child.containsAnyAt(2, 32768));
                  }

                  ++found;
               }

               ++index;
            }
         }
      }

      // Pops only what was pushed, so the stack depth is the same on return.
      if (pushed) {
         stack.pop();
      }

   }

   /**
    * Creates the group through the owner with type code 10 and the given subtype, then installs it
    * with setGroup so it is linked into the tree.
    */
   public app.gesture.SceneNode ensureGroupFor(int index) {
      if (this.group == null) {
         this.setGroup((app.gesture.SceneNode)this.getOwner().newObjectOfSubtype(10, index));
      }

      return this.group;
   }

   @Override
   public SceneNode getChild(int index) {
      return this.childAt(index);
   }

   /**
    * Only visible nodes accept; flag word 1 is then tested at the event's index.
    */
   @Override
   public boolean acceptsEvent(PooledItem event) {
      if (this.containsAny(1024)) {
         int code = event.index;
         if (this.testAt(1, code, 1)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Makes and installs this node's group (ensureGroup); by default the plain group of subtype 0.
    */
   public app.gesture.SceneNode createGroup() {
      return this.ensureGroupFor(0);
   }

   /**
    * Word-2 bit 256 draws an effect along +Z at the given distance. Word-2 bit 512 casts the ray
    * through the root node's tree into the shared buffer. If any hit was collected, it draws the
    * effect facing back along the ray at the first sample value. That path requires a Drawable2.
    */
   public void renderSelf(Ray3D ray, float distance, FilteredSink sink) {
      if (this.containsAnyAt(2, 256)) {
         RenderUtil.drawEffect(this, VecF3D.UNIT_Z, distance, sink, 0);
      } else if (this.containsAnyAt(2, 512)) {
         SceneNode root = ((Drawable2)this).getRootNode();
         ObjectBlockList hits = scratchList;
         hits.clear();
         SortedSampleBuffer buffer = scratchPath;
         buffer.collectInto(hits, scratchFilter);
         RenderUtil.drawWithTransform(root, root.getWorldTransform(), ray, buffer);
         if (hits.size() > 0) {
            VecF3D direction = scratchVec;
            direction.set(-ray.directionX, -ray.directionY, -ray.directionZ);
            RenderUtil.drawEffect(this, direction, buffer.getSampleValues().get(0), sink, 0);
         }

         // Clears the shared buffer so the next call starts empty.
         buffer.reset();
      }

   }

   public Object getUserData() {
      return null;
   }

   /**
    * Missing or zero bounds give 0. Shape2D shapes are measured against a 2D box built from the
    * bounds, and that pool is cleared right after.
    */
   public float computeDistance(Shape shape, VecF3D point) {
      BoundingBox bounds = this.getBoundsNode();
      float distance;
      if (bounds != null && !bounds.isZero()) {
         if (shape instanceof Shape2D) {
            distance = BoundingBox2.fromBounds(bounds).getDistance(shape, point);
            BoundingBox2.clearPool();
         } else {
            distance = bounds.getDistance(shape, point);
         }
      } else {
         distance = 0.0F;
      }

      return distance;
   }

   protected boolean hasBehavior() {
      return this.behavior != null;
   }

   public final boolean hasMinZ() {
      // True once evaluate has found a limit below Integer.MAX_VALUE.
      return this.minZ != Integer.MAX_VALUE;
   }

   public boolean isLocked() {
      // Tests word-2 bit 16384.
      return this.containsAnyAt(2, 16384);
   }

   /**
    * Walks from the last slot down. release can take the child out of this list through
    * removeChild2. Going backwards, a compacting removal only shifts slots that were already
    * visited.
    */
   public final void destroyChildren() {
      ObjectBlockList list = this.children;
      if (list != null) {
         int count = list.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int index = this.children.size() - 1;
            int found = 0;

            while(found < count) {
               SceneNode child = nodes[index];
               if (child != null) {
                  child.release();
                  ++found;
               }

               --index;
            }
         }
      }
   }

   public boolean acceptsChild(SceneNode child) {
      // Default refuses; subclasses decide.
      return false;
   }

   @Override
   public void onEvent(PooledItem event) {
   }

   public boolean canAddChild(SceneNode child) {
      // Default refuses; subclasses decide.
      return false;
   }

   @Override
   public int childCount() {
      // Counts non-null children only.
      return this.getChildrenCount();
   }

   public final void addComponentIfAbsent(ApplyListener listener) {
      // Adds the listener only if hasComponent does not find it, so it never appears twice.
      if (!this.hasComponent(listener)) {
         this.addComponent(listener);
      }

   }

   public boolean isFixed() {
      // Tests flag 131072 in the plain word, not word 2.
      return this.containsAny(131072);
   }

   /**
    * Returns false without children; otherwise asks SceneNodes.anyMovable over the child array,
    * limited to the non-null count.
    */
   public boolean applyBounds(BoundingBox bounds) {
      ObjectBlockList list = this.children;
      if (list == null) {
         return false;
      } else {
         return SceneNodes.anyMovable(bounds, (SceneNode[])list.getData(), this.children.getNonNullCount());
      }
   }

   public boolean hasPendingMode() {
      // Flag 4096 is set by onAttached and cleared by setMode.
      return this.containsAny(4096);
   }

   @Override
   public Object copy() {
      // Each copy goes through the copy constructor, so children are deep-copied recursively.
      return new SceneNode(this);
   }

   public final BaseSprite findObserverByName(String name) {
      ObjectBlockList list = this.observers;
      // Returns null when there are no observers or no name matches.
      return list == null ? null : (BaseSprite)NamedLookup.findNamed(list, name, 0);
   }

   /**
    * With a single component, identity decides; a null listener matches a node without components.
    */
   public final boolean hasComponent(ApplyListener listener) {
      ApplyListener current = this.component;
      if (current instanceof ListenerList) {
         return ((ListenerList)current).contains(listener);
      } else {
         return listener == current;
      }
   }

   protected void onBoundsChanged(BoundingBox bounds) {
   }

   public final CurveSet getBehavior() {
      return this.behavior;
   }

   public void onChildrenReplaced(SceneNode[] nodes) {
   }

   /**
    * Uses a scratch of the local transform and calls releaseScratch(1) afterwards.
    */
   public final BoundingBox getBoundsRelativeTo(SceneNode other, BoundingBox bounds, BoundingBox out) {
      Transform local = this.getLocalTransform();
      BoundingBox result = this.getBoundsRelativeTo(other, bounds, out, local.obtainScratch(1));
      local.releaseScratch(1);
      return result;
   }

   protected int getBehaviorLimit(int time) {
      // Returns Integer.MAX_VALUE without a behavior, so evaluate's minimum is unaffected.
      CurveSet currentBehavior = this.behavior;
      if (currentBehavior != null) {
         return currentBehavior.evaluate(this, time);
      } else {
         return Integer.MAX_VALUE;
      }
   }

   @Override
   public final BoundingBox getBoundsNode() {
      // Returns null without an appearance; setBoundsNode and computeDistance both handle that
      // null.
      ShapeNode currentAppearance = this.appearance;
      return currentAppearance == null ? null : currentAppearance.getBounds();
   }

   /**
    * The delta goes to the group, to children with flag 1 (the same children evaluate runs on
    * their own elapsed), and to observers unless mode is 1. Group nodes (type 10) do not forward
    * to children.
    */
   @Override
   public void onIntValue(int delta) {
      super.onIntValue(delta);
      SceneNode currentGroup = this.group;
      if (currentGroup != null) {
         currentGroup.onIntValue(delta);
      }

      if (this.children != null && this.first() != 10) {
         int count = this.children.getNonNullCount();
         if (count > 0) {
            SceneNode[] nodes = (SceneNode[])this.children.getData();
            int found = 0;

            // Also stops at the array end, so the walk cannot run past the data.
            for(int index = 0; found < count && index < nodes.length; ++index) {
               SceneNode child = nodes[index];
               if (child != null) {
                  if (child.containsAny(1)) {
                     child.onIntValue(delta);
                  }

                  ++found;
               }
            }
         }
      }

      if (this.mode != 1) {
         ObjectBlockList list = this.observers;
         if (list != null) {
            UpdaterUtil.updateAll(list, delta);
         }
      }

   }

   /**
    * The center is mapped with transformVector side 1 and the edge vectors with side 0. The result is
    * an axis-aligned box with the computed half extents. The four temporaries are returned by
    * releaseTemp(4), so that count must match. A null bounds falls back to getBoundsNode().
    */
   public BoundingBox getBoundsRelativeTo(SceneNode other, BoundingBox bounds, BoundingBox out, Transform transform) {
      this.computeTransformTo(other, transform);
      if (bounds == null) {
         bounds = this.getBoundsNode();
      }

      VecF3D center = VecF3D.getTemp();
      VecF3D axisX = VecF3D.getTemp();
      VecF3D axisY = VecF3D.getTemp();
      VecF3D axisZ = VecF3D.getTemp();
      bounds.getCenter(center);
      transform.transformVector(center, 1);
      axisX.set(bounds.getSizeX(), 0.0F, 0.0F);
      axisY.set(0.0F, bounds.getSizeY(), 0.0F);
      axisZ.set(0.0F, 0.0F, bounds.getSizeZ());
      transform.transformVector(axisX, 0);
      transform.transformVector(axisY, 0);
      transform.transformVector(axisZ, 0);
      // half extents of the transformed box along each world axis
      float halfX = MathUtil.sumAbs(axisX.x, axisY.x, axisZ.x) / 2.0F;
      float halfY = MathUtil.sumAbs(axisX.y, axisY.y, axisZ.y) / 2.0F;
      float halfZ = MathUtil.sumAbs(axisX.z, axisY.z, axisZ.z) / 2.0F;
      if (out == null) {
         out = new BoundingBox();
      }

      float centerX = center.x;
      float centerY = center.y;
      float centerZ = center.z;
      out.set(centerX - halfX, centerY - halfY, centerZ - halfZ, centerX + halfX, centerY + halfY, centerZ + halfZ);
      // Pops the four vectors taken with getTemp above; the count must match them.
      VecF3D.popTemps(4);
      return out;
   }

   /**
    * Runs after mode and elapsed are updated but before the component's apply.
    */
   protected void onModeChanged(int previous, int mode) {
   }

   static {
      // Shared scratch objects used by computeTransformTo, renderSelf and computeBounds.
      scratchNodes = new SceneNode[1];
      scratchPath = new SortedSampleBuffer();
      scratchList = new ObjectBlockList(8, 16);
      scratchFilter = new Filter();
      scratchVec = new VecF3D();
   }
}
