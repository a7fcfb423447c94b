package app.scene5;

import ads.collections.PairMatcher;
import ads.collections.PairSupport;
import com.nornetor.jmes.math.vec.VecF3D;
import ads.render.FlagApplier;
import ads.render.FlagFilter;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.BoundingSphere;
import app.geom3d.PickState3D;
import app.geom3d.Shape;
import app.geom3d.Shape2D;
import app.geom3d.Shape3D;
import app.geom3d.SortedSampleBuffer;
import app.layout.LayoutUtils;
import app.math.MathUtil;
import game.render.ShapeNode;
import app.resid.NameMatcher;
import app.resid.NonNullNameMatcher;
import app.resid.ResourceIds;
import ads.sort.Animatable;
import ads.sort.Disposables;
import ads.sort.Expirable;
import ads.sort.FilteredSink;
import ads.sort.Sink;
import app.transform.Transform;
import ads.util.FloatBlockList;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import ads.view.Comparators;
import app.visit.Traversal;

/**
 * Static utility helpers for SceneNode operations.
 */
public abstract class SceneNodes {
  public static final SpriteStateRef treeWalker = new SpriteStateRef();
  public static final NameMatcher nameQuery = new NameMatcher();
  public static final NonNullNameMatcher indexQuery = new NonNullNameMatcher();
  public static final EmptyChildFilter sorter = new EmptyChildFilter();
  private static final CollisionFilter placeholder = new CollisionFilter();
  public static final FlagFilter rangeFilter = new FlagFilter();
  public static final FlagApplier nodeFilter = new FlagApplier();
  static final String[] kindNames = {"INTERACTION_POINT", "SENTITY_MANAGER", "SENTITY", "GROUP"};
  private static final ObjectBlockList scratchList = new ObjectBlockList(16);
  private static final float[] scratchFloats = new float[4];
  private static FloatBlockList pool = new FloatBlockList(32, 64);

  /**
   * Returns true if {@code other} is an ancestor of {@code node}.
   */
  public static boolean isDescendantOf(SceneNode node, SceneNode other) {
    // The walk starts at the parent, so a node is never its own ancestor, and passing the same
    // node twice returns false.
    SceneNode ancestor = node.parent;
    while (ancestor != null) {
      if (ancestor == other) return true;
      ancestor = ancestor.parent;
    }
    return false;
  }

  /**
   * Regroups children of {@code node} into flat slots, merging runs defined by
   * {@code counts}. Single-element runs are reused directly; larger runs are
   * collapsed into a group node whose transform resets.
   */
  public static void regroupChildren(SceneNode node, IntBlockList counts) {
    // counts must sum to the current child count, and every span must be at least 1. A span of 0
    // makes group[0] fail. With 4 children and counts [1, 3], the result has 2 children: child 0,
    // and child 1 holding children 1 to 3.
    int existing = node.getChildrenCount();
    int targetCount = counts.size();
    // Equal sizes mean every span is 1, so the children stay as they are.
    if (targetCount != existing) {
      SceneNode[] rebuilt = new SceneNode[targetCount];
      int offset = 0;
      for (int i = 0; i < targetCount; i++) {
        int span = counts.get(i);
        SceneNode resolved;
        if (span == 1) {
          // setChildAt with null detaches the child at that slot and returns it, so the slots are
          // emptied before addChildren puts the rebuilt list back.
          resolved = node.setChildAt(offset, null);
        } else {
          SceneNode[] group = new SceneNode[span];
          for (int j = 0; j < span; j++) {
            group[j] = node.setChildAt(offset + j, null);
          }
          resolved = group[0];
          // group includes resolved itself at index 0.
          resolved.onChildrenChanged(group);
          resolved.getTransformSynced().reset();
          // Only entries 1 onward are released. Entry 0 lives on as the group node.
          Disposables.releaseRange(group, 1, span - 1, false);
        }
        rebuilt[i] = resolved;
        offset += span;
      }
      node.addChildren(rebuilt);
    }
  }

  /**
   * Positions {@code target} at {@code position} within its local frame using
   * {@code anchor} as the pivot and optional {@code extent} for direction asymmetry.
   */
  public static void setLocalPosition(SceneNode target, VecF3D position, VecF3D anchor, VecF3D extent) {
    BoundingBox bounds = target.getBoundsNode();
    BoundingBox aligned = BoundingBox.obtainPooled();
    Transform transform = target.getTransformSynced();
    LayoutUtils.alignBox(bounds, anchor, 0, aligned);
    // The anchor-aligned box offset is combined with twice the current minimum corner of the
    // bounds.
    float dx = (position.x + aligned.minX) - bounds.minX * 2.0F;
    float dy = (position.y + aligned.minY) - bounds.minY * 2.0F;
    float dz = (position.z + aligned.minZ) - bounds.minZ * 2.0F;
    if (extent != null) {
      VecF3D mirrored = VecF3D.getTemp();
      // For each x and y component, an anchor of 1 negates the extent, 0 keeps it and other values
      // drop it.
      mirrorVector(anchor, extent, mirrored);
      dx += mirrored.x;
      dy += mirrored.y;
      dz += mirrored.z;
      VecF3D.popTemp();
    }
    transform.setTranslation(dx, dy, dz);
    BoundingBox.recyclePool();
  }

  /**
   * Positions {@code target} by moving the point on {@code reference} bounds at
   * {@code position} to {@code target}'s world origin. Optional {@code extent} is
   * applied as an additional offset.
   */
  public static void setWorldPosition(SceneNode target, BoundingBox reference, VecF3D position, VecF3D extent) {
    VecF3D mapped = VecF3D.getTemp();
    transformPoint(reference, position, mapped);
    // position serves both as the point on reference and as the anchor on target.
    setLocalPosition(target, mapped, position, extent);
    VecF3D.popTemp();
  }

  /**
   * Notifies each node in {@code items} via {@code onListChanged}, then repeats for
   * the nodes appended during that pass until no more are appended.
   */
  public static void updateAll(ObjectBlockList items, int magic) {
    // Each pass visits only the nodes appended by the pass before. With 3 items and 2 appended
    // during the first pass, the second pass has snapshot 5, base 3 and visits indices 3 and 4.
    // The loop ends only after a pass appends nothing.
    int remaining = items.size();
    while (remaining > 0) {
      int snapshot = items.size();
      int base = snapshot - remaining;
      for (int i = 0; i < remaining; i++) {
        SceneNode node = (SceneNode) items.get(base + i);
        node.onListChanged(items, magic);
      }
      // This is the number of nodes appended by onListChanged during this pass.
      remaining = items.size() - snapshot;
    }
  }

  /**
   * Evaluates {@code visitor} with the scene-graph tree-walk state starting at
   * {@code node}, then resets the visitor. Centralizes the evaluate+reset pattern
   * shared by all single-visitor operations.
   */
  public static Object execute(SceneNode node, Sink visitor) {
    Object result = Traversal.evaluate(visitor, treeWalker, node);
    // The reset leaves shared sinks such as Comparators.floatComparator in their reset state for
    // the next caller.
    visitor.reset();
    return result;
  }

  /**
   * Sets flags in slot 2 on {@code node} and on each ancestor up to the first one
   * that has flag 64 there, then sets 65538 on every ancestor above that one.
   * Stops without the last step if no such node is found.
   */
  public static void updateFocusChain(SceneNode node) {
    // If node itself has flag 64, only node receives 32769, and all of its ancestors receive
    // 65538.
    node.setAt(2, 32769);
    if (!node.containsAnyAt(2, 64)) {
      do {
        node = node.parent;
        if (node == null) {
          return;
        }
        node.setAt(2, 65537);
      } while (!node.containsAnyAt(2, 64));
    }
    // This starts at the parent, so the node that holds flag 64 keeps 65537 and does not get
    // 65538.
    setFlagUpToRoot(node.getParent(), 2, 65538);
  }

  /**
   * Recursively updates every node in the subtree of {@code node}. A node's flag is
   * set when any child's flag is set or when it contains all of {@code bothMask}
   * in slot {@code offMask}; the result is stored via {@code assignAt} and returned.
   */
  public static boolean updateHitState(SceneNode node, int magic, int onMask, int offMask, int bothMask) {
    boolean propagate = false;
    ObjectBlockList bag = node.children;
    if (bag != null) {
      // The loop stops after this many non-null children have been found, so slots past the last
      // one counted are never read.
      int remaining = bag.getNonNullCount();
      if (remaining > 0) {
        SceneNode[] slots = (SceneNode[]) bag.getData();
        int found = 0;
        int i = 0;
        while (found < remaining) {
          SceneNode child = slots[i];
          if (child != null) {
            // The recursion is evaluated before propagate is used, so every child subtree gets its
            // assignAt even after a match has been found.
            if (updateHitState(child, magic, onMask, offMask, bothMask)) {
              propagate = true;
            }
            found++;
          }
          i++;
        }
      }
    }
    if (!propagate && !node.containsAllAt(offMask, bothMask)) {
      propagate = false;
    } else {
      propagate = true;
    }
    node.assignAt(magic, onMask, propagate);
    return propagate;
  }

  /**
   * Applies {@code setAt(magic, onMask)} to {@code node} and every ancestor.
   */
  public static void setFlagUpToRoot(SceneNode node, int magic, int onMask) {
    while (node != null) {
      node.setAt(magic, onMask);
      node = node.parent;
    }
  }

  /**
   * Walks up from {@code child} applying {@code value} to {@code mask}, stopping at
   * {@code parent}.
   */
  public static void setFlagsUntil(SceneNode child, int mask, int value, SceneNode parent) {
    // parent must be null or an ancestor of child, otherwise the walk runs off the root and setAt
    // is called on null. parent itself is not changed.
    while (child != parent) {
      child.setAt(mask, value);
      child = child.parent;
    }
  }

  /**
   * Recursively applies {@code setAt(mask, value)} to {@code node} and all of its children.
   */
  public static void setFlagsRecursive(SceneNode node, int mask, int value) {
    node.setAt(mask, value);
    ObjectBlockList bag = node.children;
    if (bag != null) {
      int remaining = bag.getNonNullCount();
      if (remaining > 0) {
        SceneNode[] slots = (SceneNode[]) bag.getData();
        int found = 0;
        int i = 0;
        while (found < remaining) {
          SceneNode child = slots[i];
          if (child != null) {
            setFlagsRecursive(child, mask, value);
            found++;
          }
          i++;
        }
      }
    }
  }

  /**
   * Enables or disables all scene nodes in {@code items}.
   */
  public static void setAllEnabled(ObjectBlockList items, boolean enabled) {
    int remaining = items.getNonNullCount();
    int found = 0;
    int i = 0;
    while (found < remaining) {
      SceneNode node = (SceneNode) items.get(i);
      if (node != null) {
        node.setEnabled(enabled);
        found++;
      }
      i++;
    }
  }

  /**
   * Runs a fresh {@link NodeReleaseVisitor} over the subtree at {@code node}.
   */
  public static void sendMessage(SceneNode node) {
    // A new visitor and a new walk state are used here instead of the shared treeWalker.
    Traversal.evaluate(new NodeReleaseVisitor(), new SpriteStateRef(), node);
  }

  /**
   * Adds each non-null node in {@code nodes} via {@code addChild2}, counting how many
   * were successfully accepted.
   */
  public static int countAttached(SceneNode parent, SceneNode[] nodes) {
    int accepted = 0;
    for (SceneNode node : nodes) {
      // A return of -1 from addChild2 means the node was not accepted.
      if (node != null && parent.addChild2(node) != -1) {
        accepted++;
      }
    }
    return accepted;
  }

  /**
   * Returns true if neither node is in mode 1.
   */
  public static boolean isCompatible(SceneNode a, SceneNode b) {
    return a.mode != 1 && b.mode != 1;
  }

  /**
   * Scans consecutive children of {@code parent} and returns an IntBlockList where
   * each entry records the length of a run of children that accept their successor.
   * Children carrying flag 524288 end a run.
   *
   * @return an IntBlockList of group sizes, or null if no run has more than one child
   */
  public static IntBlockList computeGroupSizes(SceneNode parent) {
    int childCount = parent.getChildrenCount();
    IntBlockList sizes = null;
    if (childCount > 1) {
      // The result is meant for regroupChildren, and its entries always sum to childCount.
      sizes = new IntBlockList(childCount, 0);
      int groupSize = 1;
      int firstIndex = 0;
      while (firstIndex < childCount - 1) {
        SceneNode first = parent.childAt(firstIndex);
        firstIndex += 1;
        SceneNode other = parent.childAt(firstIndex);
        // Both nodes of a pair must lack flag 524288, so a flagged child always ends up in a run
        // of its own.
        if (first.acceptsChild(other)
            && !first.containsAny(524288) && !other.containsAny(524288)) {
          groupSize += 1;
        } else {
          sizes.add(groupSize);
          groupSize = 1;
        }
      }
      sizes.add(groupSize);
      // One entry per child means no run was merged, so null tells the caller that nothing needs
      // regrouping. With 0 or 1 child, null is returned as well.
      if (sizes.size() == childCount) {
        sizes = null;
      }
    }
    return sizes;
  }

  /**
   * Merges the body bounds of the first {@code count} non-null nodes in {@code nodes}
   * that don't have flags 48 in slot 2 into {@code area}. Returns true if at least one
   * node contributed bounds.
   */
  public static boolean anyMovable(BoundingBox area, SceneNode[] nodes, int count) {
    int moved = 0;
    if (count > 0) {
      int found = 0;
      int i = 0;
      while (found < count) {
        SceneNode node = nodes[i];
        if (node != null) {
          // found counts every non-null entry, even skipped ones, so the loop stops after count
          // non-null entries. nodes must contain at least that many.
          if (!node.containsAnyAt(2, 48) && applyBodyTransform(area, node)) {
            moved++;
          }
          found++;
        }
        i++;
      }
    }
    return moved > 0;
  }

  /**
   * Merges the body-local bounds of {@code node} into {@code area}. Returns true if
   * the node contributed bounds, false if it has no visual component.
   */
  public static boolean applyBodyTransform(BoundingBox area, SceneNode node) {
    ShapeNode body = node.appearance;
    if (body != null) {
      BoundingBox bb = body.getBounds();
      if (bb != null) {
        Transform t = node.localTransform;
        // An identity or absent transform merges the bounds directly, without the transform pass.
        if (t == null || t.isIdentity()) {
          area.extendTo(bb);
        } else {
          area.extendByTransformed(bb, t);
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Finds a scene node by its resource ID.
   *
   * @param searchChildren if true, also searches all children recursively
   */
  public static SceneNode findById(SceneNode root, int id, boolean searchChildren) {
    SceneNode found = null;
    ObjectBlockList bag = root.children;
    if (bag != null) {
      // Direct children are searched before any recursion, so a direct-child match wins over a
      // deeper match under an earlier sibling.
      found = (SceneNode) ResourceIds.findInList(bag, id);
      if (found == null && searchChildren) {
        int remaining = bag.getNonNullCount();
        if (remaining > 0) {
          SceneNode[] slots = (SceneNode[]) bag.getData();
          int i = 0;
          int j = 0;
          while (i < remaining && found == null) {
            SceneNode child = slots[j];
            if (child != null) {
              found = findById(child, id, searchChildren);
              i++;
            }
            j++;
          }
        }
      }
    }
    return found;
  }

  /**
   * Finds the immediate child whose resource ID category and id match.
   */
  public static SceneNode findChildAt(SceneNode root, int category, int id) {
    boolean sorted = root.containsAny(16);
    // Flag 16 on root is passed on as the sorted hint for the children list.
    int idx = PairSupport.indexOfMatch(root.children, sorted, category, id);
    return idx == -1 ? null : root.childAt(idx);
  }

  /**
   * Walks up the parent chain to find the outermost ancestor (the highest root).
   */
  public static SceneNode findRoot(SceneNode node) {
    SceneNode walker = node;
    SceneNode parent = walker.parent;
    while (parent != null) {
      walker = parent;
      parent = walker.parent;
    }
    return walker;
  }

  /**
   * Passes the nodes in {@code candidates} that {@code sink} accepts and whose fill
   * sphere overlaps {@code area} to {@code sink}. Option bit 1 stores the non-overlapping
   * nodes instead, bit 2 skips the exact shape test, and bit 4 uses the 2D bounds of
   * {@code area} instead of its bounding sphere.
   */
  public static void selectInRange(Shape area, ObjectBlockList candidates, FilteredSink sink, int options) {
    boolean excludeMode = (options & 1) != 0;
    boolean boundsOnly = (options & 2) != 0;
    float centerX;
    float centerY;
    float centerZ;
    float radius;

    if ((options & 4) != 0) {
      BoundingBox2 boundingBox = BoundingBox2.obtain();
      boundingBox.reset();
      Shape2D shape2D = (Shape2D) area;
      shape2D.expandBounds(boundingBox);
      centerX = boundingBox.getCenterX();
      centerY = boundingBox.getCenterY();
      radius = Math.max(boundingBox.getWidth(), boundingBox.getHeight()) * 0.5F;
      BoundingBox2.clearPool();
      // Negative infinity marks a 2D query, and the z term is then left out of distSq.
      centerZ = Float.NEGATIVE_INFINITY;
    } else {
      BoundingSphere queryInfo = BoundingSphere.acquire();
      area.getBoundingSphere(queryInfo);
      centerX = queryInfo.centerX;
      centerY = queryInfo.centerY;
      if (area instanceof Shape3D) {
        centerZ = queryInfo.centerZ;
      } else {
        centerZ = Float.NEGATIVE_INFINITY;
      }
      radius = queryInfo.radius;
      BoundingSphere.release();
    }

    SortedSampleBuffer samples;
    PickState3D depthSampler;
    if (sink instanceof SortedSampleBuffer) {
      samples = (SortedSampleBuffer) sink;
      if (samples instanceof PickState3D) {
        PickState3D pick = (PickState3D) samples;
        depthSampler = pick;
      } else {
        depthSampler = null;
      }
    } else {
      samples = null;
      depthSampler = null;
    }

    int size = candidates.size();
    for (int n = 0; n < size; n++) {
      SceneNode target = (SceneNode) candidates.get(n);
      if (target != null && sink.passesFilter(target)) {
        BoundingSphere app = target.getAppearance().getFillStyle();
        float r = app.radius + radius;
        float relX = app.centerX - centerX;
        float relY = app.centerY - centerY;
        float distSq = relX * relX + relY * relY;
        if (centerZ != Float.NEGATIVE_INFINITY) {
          float relZ = app.centerZ - centerZ;
          distSq += relZ * relZ;
        }
        float[] weights;
        SceneNode selected;
        // This is a coarse sphere test before the exact shape test. Radii 2 and 3 with centers 4
        // apart give 16 < 25, so the candidate is tested further. Touching spheres, where the
        // distance equals r, are rejected.
        if (distSq < r * r) {
          if (!boundsOnly) {
            Transform t = target.getWorldTransform();
            Transform comboTransform = t.obtainScratch(1);
            comboTransform.applyTransform(t);
            comboTransform.invertInPlace();
            Shape transformed = area.transformedCopy(comboTransform);
            float intersection = target.computeDistance(transformed, null);
            transformed.refresh();
            // This pairs with obtainScratch(1) above and releases slot 1 of the world transform for the
            // next candidate.
            t.releaseScratch(1);
            // Written as a negated greater-than so that a NaN distance is also treated as a miss.
            if (!(intersection > 0.0F)) {
              selected = null;
              weights = null;
            } else if (samples != null) {
              // scratchFloats is one static array reused for every insert, so its contents change
              // with each accepted candidate. When depthSampler is null, only index 0 is written
              // and indices 1 to 3 keep values from earlier calls.
              weights = scratchFloats;
              weights[0] = intersection;
              if (depthSampler != null) {
                float dist = (float) Math.sqrt(distSq);
                weights[1] = relX / dist;
                weights[2] = relY / dist;
                weights[3] = 0.0F;
              }
              selected = target;
            } else {
              selected = target;
              weights = null;
            }
          } else {
            selected = target;
            weights = null;
          }
        } else {
          selected = null;
          weights = null;
        }
        // In exclude mode, every rejected candidate is stored through sink.store, even when sink
        // is a SortedSampleBuffer, and accepted ones are dropped.
        if (selected == null) {
          if (excludeMode) {
            sink.store(target);
          }
        } else if (!excludeMode) {
          if (samples != null) {
            samples.insert(selected, weights);
          } else {
            sink.store(selected);
          }
        }
      }
    }
  }

  /**
   * Returns the nearest ancestor of {@code self} that is also an ancestor of {@code other},
   * or null if there is none.
   */
  public static SceneNode findCommonAncestor(SceneNode self, SceneNode other) {
    do {
      // The search starts at the parent, so self itself is never returned. The loop then checks
      // whether self is an ancestor of other.
      self = self.parent;
      if (self == null) return null;
    } while (!isDescendantOf(other, self));
    return self;
  }

  /**
   * Scores each candidate accepted by {@code filter} by how closely the direction from
   * {@code node} to it matches the direction {@code maxDistance} (only candidates within
   * 90 degrees count) and by its distance relative to {@code radius}, and stores the
   * best one in {@code filter}. Always returns {@code Float.MAX_VALUE}.
   */
  public static float computeBestAngle(SceneNode node, ObjectBlockList candidates, int maxDistance, FilteredSink filter, float radius) {
    if (candidates != null) {
      int count = candidates.getNonNullCount();
      if (count > 0) {
        ShapeNode body = node.getAppearance();
        BoundingBox bb = body.getBounds();
        if (bb != null) {
          float dirX = MathUtil.dirStepX(maxDistance);
          float dirZ = MathUtil.dirStepZ(maxDistance);
          BoundingBox tempA = BoundingBox.obtainPooled();
          VecF3D selfCenter = VecF3D.getTemp();
          VecF3D toOther = VecF3D.getTemp();
          VecF3D alignDir = VecF3D.getTemp();
          BoundingBox2 selfBox = BoundingBox2.obtain();
          BoundingBox2 otherBox = BoundingBox2.obtain();
          selfCenter.set(bb.getCenterX(), bb.getCenterY(), 0.0F);
          selfBox.setFromBounds(bb);
          SceneNode bestSibling = null;
          float bestScore = Float.MAX_VALUE;
          for (int i = 0; i < candidates.size(); i++) {
            SceneNode sibling = (SceneNode) candidates.get(i);
            if (sibling != null && sibling != node && filter.passesFilter(sibling) && sibling.getBoundsNode() != null) {
              if ((sibling instanceof app.gesture.SceneNode)) {
                app.gesture.SceneNode gs = (app.gesture.SceneNode) sibling;
                SceneNode parentNode = gs.getWrappedNode();
                // When a candidate is a app.gesture.SceneNode, node is cast to app.gesture.SceneNode as well, so node
                // must then be one.
                SceneNode wrappedSelf = ((app.gesture.SceneNode) node).getWrappedNode();
                parentNode.getBoundsRelativeTo(wrappedSelf, null, tempA);
              } else {
                sibling.getBoundsRelativeTo(node, null, tempA);
              }
              otherBox.setFromBounds(tempA);
              toOther.set(otherBox.getCenterX() - selfBox.getCenterX(), otherBox.getCenterY() - selfBox.getCenterY(), 0.0F);
              float centerDist = toOther.length();
              toOther.normalizeAndGetLength();
              float baseWeight;
              if (selfBox.separationToBox(otherBox, alignDir) || BoundingBox2.offsetToBox(selfCenter, otherBox, alignDir)) {
                baseWeight = alignDir.length();
                alignDir.scaleLocal(1.0F / baseWeight);
                // This keeps centerDist at least as large as the box separation baseWeight.
                float weightedDist = Math.max(centerDist - baseWeight, 0.0F) + baseWeight;
                centerDist = weightedDist;
              } else {
                alignDir.set(toOther);
              }
              // The y component enters with a minus sign. Only candidates with a positive result
              // are scored.
              float dot = alignDir.x * dirX - alignDir.y * dirZ;
              if (dot > 0.0F) {
                float angle = (float) MathUtil.acos(dot);
                float normalized = Math.min(centerDist, radius) / radius;
                // The score is the average of two terms that each lie in 0 to 1. For example,
                // distance 5 with radius 10 and dot 0.5 gives acos 1.0472, divided by 1.5708 that
                // is 0.667, and (0.5 + 0.667) / 2 = 0.583. The lowest score wins.
                float combined = (normalized + angle / 1.5707964F) / 2.0F;
                if (combined < bestScore) {
                  bestScore = combined;
                  bestSibling = sibling;
                }
              }
            }
          }
          if (bestSibling != null) {
            filter.store(bestSibling);
          }
          BoundingBox.recyclePool();
          // The count 3 matches the three VecF3D.u() calls above.
          VecF3D.popTemps(3);
          BoundingBox2.setPoolSize(2);
        }
      }
    }
    // This value does not depend on the search; the result is delivered only through filter.store.
    return Float.MAX_VALUE;
  }

  /**
   * Runs the sorter visitor on {@code candidates} starting from {@code actor}'s tree.
   */
  public static void runSorter(SceneNode actor, ObjectBlockList candidates) {
    FilteredSink sink = Comparators.floatComparator;
    sink.collectInto(candidates, sorter);
    execute(actor, sink);
  }

  /**
   * Runs a range query matching {@code keyA, keyB} and stores results in {@code candidates}.
   */
  public static Object queryAt(SceneNode actor, int keyA, int keyB, ObjectBlockList candidates) {
    PairMatcher matcher = Comparators.intComparator;
    matcher.setKeys(keyA, keyB);
    FilteredSink sink = Comparators.floatComparator;
    sink.collectInto(candidates, matcher);
    return execute(actor, sink);
  }

  /**
   * Collects the nodes in the subtree of {@code actor} matching the given range filter
   * into {@code candidates}; returns true if any were collected.
   */
  public static boolean collectInArea(SceneNode actor, int cl, int min, int max, ObjectBlockList candidates) {
    FlagFilter rangeFilter = SceneNodes.rangeFilter;
    rangeFilter.setMasks(cl, min, max);
    FilteredSink sink = Comparators.floatComparator;
    sink.collectInto(candidates, rangeFilter);
    execute(actor, sink);
    // candidates is not cleared first, so entries that were already in it also make this return
    // true.
    return candidates.size() > 0;
  }

  /**
   * Finds the first named sprite of the given type in the subtree.
   */
  public static SceneNode findByName(SceneNode node, int spriteType, String spriteName) {
    NameMatcher nameQuery = SceneNodes.nameQuery;
    nameQuery.setTarget(spriteType, spriteName);
    FilteredSink sink = Comparators.floatComparator;
    sink.collectInto(null, nameQuery);
    return (SceneNode) execute(node, sink);
  }

  /**
   * Finds the first named sprite in the given subtree.
   */
  public static SceneNode findFirstByName(SceneNode node, String spriteName) {
    return findByName(node, 0, spriteName);
  }

  /**
   * Adds the first node found for each of {@code names} to {@code collector};
   * {@code spriteType} is not used.
   */
  public static void addByNames(SceneNode node, int spriteType, String[] names, ObjectBlockList collector) {
    for (int i = 0; i < names.length; i++) {
      SceneNode target = findFirstByName(node, names[i]);
      if (target != null) {
        // Names that match nothing are skipped. Two names that find the same node add it twice.
        collector.add(target);
      }
    }
  }

  /**
   * Runs the index query visitor from {@code actor}, collecting its matches.
   */
  public static void runIndexQuery(SceneNode actor, ObjectBlockList collector) {
    FilteredSink sink = Comparators.floatComparator;
    sink.collectInto(collector, indexQuery);
    execute(actor, sink);
  }

  /**
   * Finds the first node matching a key pair, without collecting results.
   */
  public static SceneNode queryFirstAt(SceneNode actor, int keyA, int keyB) {
    // Passing null candidates means the match is taken from the value returned by execute instead
    // of from a list.
    return (SceneNode) queryAt(actor, keyA, keyB, null);
  }

  /**
   * Returns the target node at the given internal index and key pair.
   */
  public static SceneNode getAt(SceneNode actor, int internalIndex, int keyA, int keyB) {
    // scratchList is one static list shared with indexOfIn. Each call clears it, so results do not
    // survive into the next call.
    ObjectBlockList collector = scratchList;
    collector.clear();
    queryAt(actor, keyA, keyB, collector);
    SceneNode target = null;
    if (internalIndex < collector.size()) {
      target = (SceneNode) collector.get(internalIndex);
    }
    return target;
  }

  /**
   * Finds the index of a node in the subtree matching the given key pair.
   */
  public static int indexOfIn(SceneNode actor, SceneNode target, int keyA, int keyB) {
    ObjectBlockList scratch = scratchList;
    scratch.clear();
    queryAt(actor, keyA, keyB, scratch);
    return scratch.indexOfFrom(target, 0);
  }

  /**
   * Mirrors {@code source} through {@code selector} into {@code destination}.
   * For the x and y axes, a selector of 0 copies {@code source}, 1 copies its
   * negation and any other value gives 0. The z component is copied unchanged.
   */
  public static void mirrorVector(VecF3D selector, VecF3D source, VecF3D destination) {
    if (selector.x == 0.0F) {
      // The comparisons are exact. Selector (1, 0) with source (2, 3, 4) gives (-2, 3, 4).
      destination.x = source.x;
    } else if (selector.x != 1.0F) {
      destination.x = 0.0F;
    } else {
      destination.x = -source.x;
    }
    if (selector.y == 0.0F) {
      destination.y = source.y;
    } else if (selector.y != 1.0F) {
      destination.y = 0.0F;
    } else {
      destination.y = -source.y;
    }
    destination.z = source.z;
  }

  /**
   * Maps {@code source} through {@code box} into {@code destination}, one axis at a
   * time via {@code lerpX/Y/Z}.
   */
  public static void transformPoint(BoundingBox box, VecF3D source, VecF3D destination) {
    destination.x = box.lerpX(source.x);
    destination.y = box.lerpY(source.y);
    destination.z = box.lerpZ(source.z);
  }

  /**
   * Returns the relationship between {@code pair0} and {@code pair1}: 5 if pair1 is
   * pair0's parent, 1 if it is another ancestor of pair0, 10 and 2 for the reverse
   * cases, 16 if they share a common ancestor (written to {@code output[0]} when
   * {@code output} is non-null), and 0 otherwise.
   */
  public static int relationOf(SceneNode pair0, SceneNode pair1, SceneNode[] output) {
    // Ancestor checks come before the common-ancestor search. Otherwise a parent would also be
    // reported as a shared ancestor. 5 and 10 contain the bits of 1 and 2, so a mask test against
    // 1 or 2 also matches the direct-parent cases.
    if (isDescendantOf(pair0, pair1)) {
      if (pair0.parent == pair1) return 5;
      return 1;
    } else if (isDescendantOf(pair1, pair0)) {
      if (pair1.parent == pair0) return 10;
      return 2;
    } else {
      SceneNode adjacent = findCommonAncestor(pair0, pair1);
      if (adjacent != null) {
        if (output != null) output[0] = adjacent;
        return 16;
      }
    }
    return 0;
  }

  /**
   * Counts the non-null entries in {@code children} that are active. When
   * {@code requireExpirable} is true, expired {@link Expirable} entries are not counted.
   */
  public static int countActiveNodes(ObjectBlockList children, boolean requireExpirable) {
    int remaining = children.getNonNullCount();
    int found = 0;
    int result = 0;
    int i = 0;
    while (found < remaining) {
      Animatable target = (Animatable) children.get(i);
      if (target != null) {
        // When requireExpirable is false, every active entry counts, whether it is expired or not.
        if (target.isActive()
            && (!requireExpirable || !(target instanceof Expirable)
                || !((Expirable) target).isExpired())) {
          result++;
        }
        found++;
      }
      i++;
    }
    return result;
  }
}
