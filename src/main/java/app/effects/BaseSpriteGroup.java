/*
 * Groups the sprites under the actor group into clusters that can see each other, and runs one
 * solver per cluster on each step. setBodies stores the body and joint pair sets and the distance
 * limits. step passes them to runPhysics, which collects the matching children and gives each
 * physics-active sprite a bucket of its own. It flood-fills the remaining sprites through
 * linkBodies, whose links come from segmentClear line-of-sight casts built on collideEdges.
 * Buckets and solvers share indices, which swap and compare keep aligned for sorting, and the
 * counts from the last step are kept for the getters.
 */
package app.effects;

import ads.collections.IntPairSet;
import ads.collections.PairArrayFactory;
import ads.collections.PairSupport;
import ads.request.GameLevel2;
import ads.request.LevelProgress;
import ads.request.Quota;
import ads.util.ObjectBlockList;
import app.geom3d.ScratchPool;
import app.geom3d.Shape;
import app.geom3d.Shape2D;
import app.physics.joint.ConstraintGroup;
import app.scene5.SceneNode;
import app.transform.Transform;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;
import game.render.ShapeNode;
import sorting.IndexedSortable;

/**
 * A base class for sprites and groups of interacting sprites
 */
public abstract class BaseSpriteGroup extends ActorBase implements IndexedSortable {
   /**
    * Set by markDirty and cleared at the end of each runPhysics call.
    */
   private boolean dirty;
   /**
    * Results of the last runPhysics call: the number of groups, the number of physics-active
    * bodies given their own bucket, and how many of those had a recent hit.
    */
   private int groupCount, bodyCount, solidCount;
   /**
    * Stored by setBodies and passed unchanged to runPhysics by every step call.
    */
   private IntPairSet bodies;
   private IntPairSet joints;
   private float threshold, radius;
   private boolean solveFlag;
   /**
    * Working lists allocated by setBodies and reused by every step; bucketList and behaviors are
    * indexed alike, so bucket m is handled by solver m.
    */
   private ObjectBlockList pairBuffer, jointBuffer, activePairs, frontList,
      bucketList, behaviors;
   /**
    * Shared by every instance and cleared at each use in segmentClear, so its contents mean
    * something only within one call.
    */
   private static final ObjectBlockList SCRATCH_LIST = new ObjectBlockList(64, 128);

   public BaseSpriteGroup(AbstractEntityFactoryScene scene, int base, GameLevel2 holder,
      Quota quota, String spriteSource, LevelProgress rules, float speed, float delta,
      float baseSpeed) {
      super(scene, base, holder, quota, spriteSource, rules, speed, delta, baseSpeed);
   }

   /**
    * Decides whether two nodes are linked. It measures the free gap along the line between their
    * translations and rejects gaps longer than threshold. When a list of other nodes is given, the
    * centre line or one of two lines offset sideways by radius must also get past them. The line
    * runs from parameter 0 at a to 1 at b.
    */
   private static boolean segmentClear(SceneNode a, SceneNode b, float threshold,
      float radius, ObjectBlockList others) {
      final Transform startTx = a.getLocalTransform();
      final Transform endTx = b.getLocalTransform();
      final VecF3D start = VecF3D.getTemp();
      final VecF3D end = VecF3D.getTemp();
      final ScratchPool f1 = ScratchPool.obtain();
      final ScratchPool f2 = ScratchPool.obtain();
      startTx.getTranslation(start);
      endTx.getTranslation(end);
      float sep = 0;
      f1.value = 0;
      f2.value = 1;
      float dx = end.x - start.x;
      float dy = end.y - start.y;
      // cast from the second node back towards the first one
      collideEdges(a, end.x, end.y, -dx, -dy, f1, f2);
      // The reverse cast reports where it enters a's shapes measured from b, so 1 minus it gives
      // a's edge measured from a; an entry at 0.8 puts a's surface at 0.2.
      float d = 1 - f1.value;
      // cast from the first node towards the second one
      f1.value = 0;
      collideEdges(b, start.x, start.y, dx, dy, f1, f2);
      // e is where b's shapes begin on the same 0-to-1 parameter from a.
      float e = f1.value;
      // length of the free gap between both nodes
      if (e > d) {
         // With d 0.2, e 0.7 and a line of (10, 0), df is 0.5 and sep is 5; when e does not lie
         // beyond d, sep stays 0 and the pair passes the threshold test.
         float df = e - d;
         float xx = df * dx, yy = df * dy;
         sep = (float)Math.sqrt((xx * xx) + (yy * yy));
      }
      boolean ok = false;
      if (sep <= threshold) {
         if (others != null) {
            // collect the other nodes near the middle of the gap
            float f = (d + e) * 0.5f;
            float x = start.x + dx * f, y = start.y + f * dy;
            float halfSep = sep * 0.5f;
            // The search circle covers half the gap plus the radius: with sep 5 and radius 6 it is
            // sqrt(6.25 + 36) = 6.5, centred at parameter 0.45 in the example above.
            float range = (float)Math.sqrt((halfSep * halfSep) + (radius * radius));
            int m = others.size();
            final ObjectBlockList near = SCRATCH_LIST;
            near.clear();
            for (int n = 0; n < m; n++) {
               SceneNode sn = (SceneNode)others.get(n);
               // The two nodes being linked are skipped so their own shapes do not count as
               // blockers.
               if (sn != null && sn != a && sn != b) {
                  final ShapeNode shape = sn.getAppearance();
                  if (shape != null && shape.getFillStyle().classifyCircle(x, y, range) != 0) {
                     near.add(sn);
                  }
               }
            }
            // Only the stretch up to e, where b begins, is tested, so b and anything past it
            // cannot block.
            if (near.size() > 0 && anyBlocked(near, start.x, start.y, dx, dy, e, f1, f2)) {
               // test the parallel paths offset by the radius on either side
               float scale = radius / com.nornetor.jmes.math.vec.VecF2Util.length(dx, dy);
               // (ox, oy) is the line direction turned a quarter turn and scaled to length radius.
               float ox = dy * scale, oy = -dx * scale;
               if (!anyBlocked(near, start.x + ox, start.y + oy, dx, dy, e, f1, f2)
                  || !anyBlocked(near, start.x - ox, start.y - oy, dx, dy, e, f1, f2)) {
                  ok = true;
               }
            }
            else {
               ok = true;
            }
         }
         else {
            ok = true;
         }
      }
      // Releases the two temporary vectors and the two scratch values taken above; these counts
      // must match the obtain calls.
      VecF3D.popTemps(2);
      ScratchPool.release(2);
      return ok;
   }

   /**
    * Splits bodies into connected groups. Each entry that is still non-null starts a new group,
    * and linkBodies nulls every body it reaches, so later iterations skip those bodies and bodies
    * ends up holding only nulls. Buckets from earlier steps are cleared and reused before new ones
    * are created. The result is the number of buckets filled.
    */
   private int bucketLinks(ObjectBlockList bodies, float threshold, float radius,
      ObjectBlockList buckets, ObjectBlockList others) {
      int m = bodies.size();
      int groupId = 0;
      for (int n = 0; n < m; n++) {
         SceneNode target = (SceneNode)bodies.get(n); // get a potential new starting peer
         if (target != null) {
            ObjectBlockList bucket;
            if (groupId < buckets.size()) {
               bucket = (ObjectBlockList)buckets.get(groupId);
               bucket.clear();
            }
            else {
               bucket = newBucket(m);
               buckets.add(bucket);
            }
            groupId++;
            linkBodies(bodies, n, threshold, radius, bucket, others);
         }
      }
      return groupId;
   }

   /**
    * Casts from (x, y) along (dx, dy) against each node's shapes and reports a block when a hit
    * lands strictly after 0 and before tMax; an entry parameter of exactly 0 does not count as a
    * block.
    */
   private static boolean anyBlocked(ObjectBlockList vertices, float x, float y, float dx,
      float dy, float tMax, ScratchPool f1, ScratchPool f2) {
      for (int n = 0, m = vertices.size(); n < m; n++) {
         SceneNode sn = (SceneNode)vertices.get(n);
         f1.value = 0;
         f2.value = tMax;
         collideEdges(sn, x, y, dx, dy, f1, f2);
         if (f1.value != 0 && f1.value < tMax) {
            return true;
         }
      }
      return false;
   }

   /**
    * Intersects the segment from (x, y) to (x + dx, y + dy) with every shape of the node's body.
    * The segment is first moved into the node's local frame by subtracting its translation and
    * rotating by the negated third transform component. f1 and f2 are passed to each shape, which
    * updates them. A node without a body returns false and leaves them untouched. Every constraint
    * must be a Shape2D for the cast to succeed.
    */
   private static boolean collideEdges(final SceneNode sn, float x, float y, float dx,
      float dy, ScratchPool f1, ScratchPool f2) {
      final PhysicsBody physicsBody = sn.getBody();
      if (physicsBody == null) {
         return false;
      }
      final ConstraintGroup cg = physicsBody.getDefinition().owner;
      boolean ok = false;
      final Transform tx = sn.getLocalTransform();
      final VecF3D point = VecF3D.getTemp();
      float angle = -tx.getComponent(2);
      tx.getTranslation(point);
      float px = x - point.x;
      float py = y - point.y;
      float rdx, rpy;
      if (angle != 0) { // undo the object's rotation
         float cos = (float)Math.cos(angle);
         float sin = (float)Math.sin(angle);
         // rdx is computed before dy is overwritten, and rpy before px, because both rotations
         // need the original values.
         rdx = dx * cos - dy * sin;
         dy = sin * dx + cos * dy;
         rpy = py * cos + px * sin;
         px = px * cos - py * sin;
      }
      else {
         rpy = py;
         rdx = dx;
      }
      Shape[] shapes = cg.getConstraints();
      for (int m = 0, n = shapes.length; m < n; m++) {
         ok |= ((Shape2D)shapes[m]).intersectSegment(px, rpy, px + rdx, rpy + dy, f1, f2);
      }
      VecF3D.popTemp();
      return ok;
   }

   private int runPhysics(IntPairSet bodies, IntPairSet joints, float threshold,
      float radius, boolean accurate) {
      // scratch ends up holding the actor group's children minus those matching a joint pair; it
      // is the list of other nodes that can block a link.
      final ObjectBlockList scratch = pairBuffer;
      final ObjectBlockList overlaps = activePairs;
      scratch.clear();
      scratch.addAll(getActorGroup().getChildren());
      int mx = bodies.getBlockCount(), m, n;
      overlaps.clear();
      for (m = 0; m < mx; m++) {
         PairSupport.collectMatches(scratch, true, bodies.firstAt(m), bodies.secondAt(m),
            overlaps);
      }
      final ObjectBlockList allJoints = this.jointBuffer;
      mx = joints.getBlockCount();
      allJoints.clear();
      for (m = 0; m < mx; m++) {
         PairSupport.collectMatches(scratch, true, joints.firstAt(m), joints.secondAt(m),
            allJoints);
      }
      scratch.removeAll(allJoints);
      final int size = overlaps.size();
      int groupId, bodyCount, solidCount;
      if (size > 0) {
         final ObjectBlockList inactive = frontList;
         if (inactive != null) {
            inactive.clear();
            // Walks backwards so removeAt does not shift entries that have not been visited yet.
            for (n = size - 1; n >= 0; n--) {
               PhysicsSprite ps = (PhysicsSprite)overlaps.get(n);
               if (ps.isPhysicsActive()) {
                  overlaps.removeAt(n);
                  inactive.add(ps);
               }
            }
         }
         final ObjectBlockList buckets = this.bucketList;
         // Resets the contact records so linkBodies retests every pair, because it only casts when
         // getContactSide returns -1.
         PhysicsSprite.clearAllContacts(overlaps);
         // For example, 5 overlapping sprites with 2 of them physics-active leave 3 here; if those
         // form 2 clusters, groupId is 2, and the loop below raises it to 4 with bodyCount 2.
         groupId = bucketLinks(overlaps, threshold, radius, buckets, scratch);
         bodyCount = solidCount = 0;
         if (inactive != null) {
            // each active body gets a bucket of its own
            for (m = 0, n = inactive.size(); m < n; m++) {
               PhysicsActor actor = (PhysicsActor)inactive.get(m);
               ObjectBlockList bucket;
               if (groupId < buckets.size()) {
                  bucket = (ObjectBlockList)buckets.get(groupId);
                  bucket.clear();
               }
               else {
                  bucket = newBucket(size);
                  buckets.add(bucket);
               }
               bucket.add(actor);
               groupId++;
               bodyCount++;
               int hitAge = actor.getHitAge();
               // Integer.MIN_VALUE is excluded explicitly, because it is below 100 and would
               // otherwise count.
               if (hitAge != Integer.MIN_VALUE && hitAge < 100) {
                  // count the members with recent hits
                  solidCount++;
               }
            }
         }
         if (groupId > 0) {
            for (m = 0; m < groupId; m++) {
               ObjectBlockList bucket = (ObjectBlockList)buckets.get(m);
               n = bucket.size();
               SceneBehavior solver;
               // Solvers are reused by index and created on demand. createBehavior returns null here,
               // so a subclass that forms groups must override it.
               if (m < behaviors.size()) {
                  solver = (SceneBehavior)behaviors.get(m);
               }
               else {
                  solver = createBehavior();
                  behaviors.add(solver);
               }
               solver.apply(this, bucket, radius, threshold, scratch);
               // Every member of the bucket except those in mode 1 is told which solver handled
               // it.
               for (int k = 0; k < n; k++) {
                  PhysicsSprite sprite = (PhysicsSprite)bucket.get(k);
                  if (sprite.getMode() != 1) {
                     sprite.onBodyContact(solver);
                  }
               }
            }
            // onSolve runs once after every bucket has been applied and before the groups update;
            // each solver must also be a FlockAgent for the cast below.
            onSolve(groupId, accurate);
            for (m = 0; m < groupId; m++) {
               ((FlockAgent)getGroup(m)).update();
            }
         }
      }
      else {
         groupId = 0;
         bodyCount = 0;
         solidCount = 0;
      }
      // The counts are stored whether or not any group formed, so the getters always describe the
      // most recent step.
      this.groupCount = groupId;
      this.bodyCount = bodyCount;
      this.solidCount = solidCount;
      this.dirty = false;
      return groupId;
   }

   @Override
   public void resetState() {
      super.resetState();
      // bucketList is null until setBodies has run, and in that case nothing is cleared. Clearing
      // behaviors makes the next step create fresh solvers through createBehavior, while bodyCount
      // and solidCount keep their last values.
      if (bucketList != null) {
         int n = bucketList.size();
         while (n > 0) {
            ((ObjectBlockList)bucketList.get(--n)).clear();
         }
         groupCount = 0;
         behaviors.clear();
      }
   }

   /**
    * Uses initial size n and a second argument capped at 8, backed by the shared array factory.
    */
   protected final ObjectBlockList newBucket(int n) {
      return new ObjectBlockList(n, Math.min(n, 8), ObjectUtil.getArrayFactory());
   }

   /**
    * Valid from 0 to getGroupCount() - 1 after a step; solvers beyond that range can remain from
    * earlier steps with more groups.
    */
   final public SceneBehavior getGroup(int n) {
      return (SceneBehavior)behaviors.get(n);
   }

   public final int getGroupCount() {
      return groupCount;
   }

   /**
    * Bodies of the last step that were still moving, each in a group of its own.
    */
   public final int getQueuedCount() {
      return bodyCount;
   }

   final public int getSolidCount() {
      return solidCount;
   }

   /**
    * True once setBodies has stored a non-null body set.
    */
   final protected boolean hasBody() {
      return bodies != null;
   }

   protected SceneBehavior createBehavior() {
      return null;
   }

   /**
    * Called from runPhysics only when at least one group formed, with the group count and the
    * accurate flag given to setBodies.
    */
   protected void onSolve(int groupCount, boolean solved) {
   }

   /**
    * Forwards value to the solver of every group from the last step.
    */
   protected void applyToGroups(int value) {
      final int m = getGroupCount();
      for (int n = 0; n < m; n++) {
         getGroup(n).onIntValue(value);
      }
   }

   /**
    * Swaps the buckets and the solvers together, so while sorting index m still pairs bucket m
    * with solver m.
    */
   @Override
   public void swap(int start, int end) {
      bucketList.swap(start, end);
      behaviors.swap(start, end);
   }

   /**
    * Depth-first flood fill starting at entry n. The node is nulled in group before scanning, so
    * no later visit returns to it. Each remaining sprite is linked when segmentClear succeeds and
    * is then explored recursively. The outcome is recorded on both sprites, so each pair is cast
    * once per step; an earlier back contact (0) blocks the path without a new cast. Recursion can
    * go as deep as the number of sprites in group.
    */
   @Override
   protected void linkBodies(ObjectBlockList group, int n, float threshold, float radius,
      ObjectBlockList targets, ObjectBlockList others) {
      final PhysicsSprite node = (PhysicsSprite)group.get(n);
      group.set(null, n);
      targets.add(node);
      for (int i = 0, m = group.size(); i < m; i++) {
         // Entries nulled by deeper calls are skipped when the loop reaches them.
         PhysicsSprite sn = (PhysicsSprite)group.get(i);
         if (sn != null) {
            int m1 = node.getContactSide(sn);
            if (m1 == -1) { // no prior connection
               if (segmentClear(node, sn, threshold, radius, others)) {
                  node.addFrontContact(sn);
                  sn.addFrontContact(node);
                  m1 = 1;
               }
               else {
                  node.addBackContact(sn);
                  sn.addBackContact(node);
                  m1 = 0;
               }
            }
            if (m1 == 1) { // follow the connected bodies
               linkBodies(group, i, threshold, radius, targets, others);
            }
         }
      }
   }

   void markDirty() {
      dirty = true;
   }

   /**
    * Runs one grouping pass with the values stored by setBodies and returns the number of groups.
    */
   protected int step() {
      return runPhysics(bodies, joints, threshold, radius, solveFlag);
   }

   /**
    * The second group is asked for the priority of the first, so the sign follows priorityOf with
    * the arguments in that order.
    */
   @Override
   public int compare(int n, int m) {
      SceneBehavior a = getGroup(n), b = getGroup(m);
      return b.priorityOf(a);
   }

   /**
    * Must run before step, resetState or swap, which rely on the lists allocated here. Each call
    * replaces all buffers, and behaviors starts sized like the buckets.
    */
   public void setBodies(IntPairSet bodies, IntPairSet joints, float threshold, float radius,
      boolean accurate) {
      this.bodies = bodies;
      this.joints = joints;
      this.threshold = threshold;
      this.radius = radius;
      this.solveFlag = accurate;
      this.pairBuffer = new ObjectBlockList(128, 256, PairArrayFactory.getInstance());
      this.jointBuffer = new ObjectBlockList(64, 128);
      this.activePairs = new ObjectBlockList(10, 20);
      this.frontList = new ObjectBlockList(10, 20);
      ObjectBlockList buckets = this.bucketList = new ObjectBlockList(8, 8);
      this.behaviors = new ObjectBlockList(buckets.capacity(), bucketList.getIncrement());
   }

   /**
    * Empty hooks for subclasses; nothing in this class calls them.
    */
   protected void onGroupAdded(FlockAgent group) {
   }

   protected void onGroupRemoved(FlockAgent group) {
   }

   protected void onGroupChanged(FlockAgent group) {
   }
}
