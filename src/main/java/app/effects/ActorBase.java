/*
 * Serves as the abstract base of a game level that owns a physics world with gravity along
 * negative y, converts between visible units and world units through a fixed scale, and receives
 * joint and contact callbacks from that world, passing each one to the two PhysicsActor objects it
 * connects. Area queries in queryAndHit and applyBlast share one traverser set and one result
 * list, which each call clears before filling. initialize2 runs the setup in a fixed order:
 * physics shape, world, listener, subclass onSetup, and then bounds. drawSparks scatters particles
 * over a rotated area and gives the particle system bounds large enough for their flight.
 */
package app.effects;

import ads.request.GameLevel2;
import ads.request.GameLevelBase;
import ads.request.LevelProgress;
import ads.request.Quota;
import ads.request.PathWalker;
import ads.sort.FilteredSink;
import ads.util.ObjectBlockList;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Circle;
import app.geom3d.PickState3D;
import app.geom3d.Shape2D;
import app.math.MathUtil;
import app.physics.joint.BodyPair;
import app.physics.joint.ConstraintListener;
import app.physics.joint.MultiPointJoint;
import app.physics.joint.Kinematics;
import app.physics.joint.Measurable;
import app.physics.joint.MotorJoint;
import app.physics.joint.PhysicsFactory;
import app.physics.joint.PhysicsWorld;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.Transform;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;
import particles.ParticleSystem;

public abstract class ActorBase extends GameLevelBase
                                   implements ConstraintListener, Measurable {
  
  /**
   * Speed in visible units; getScaledSpeed divides it by scale, and setSpeed also derives
   * impactThreshold from it.
   */
  private float speedScale;
  /**
   * Minimum total joint weight that makes onMultiPointAdded play an impact sound; setSpeed sets it
   * to 40 times the speed, so speed 0.5 gives 20.
   */
  float impactThreshold;
  /**
   * Set by onStateChanged once more than 2000 ms have passed, and cleared again by resetState.
   */
  boolean expired;
  /**
   * ORed into every area-query flag mask; it is 0 until setSnapMode sets it to 4.
   */
  private int extraFlags = 0;
  private final float width;
  private final float gravity;
  private final float scale;
  /**
   * Running sum of the particleHits passed to accumulateElapsed; onIntValue resets it to zero.
   */
  float elapsed3;
  private final MovableSpriteFilter visitor = new MovableSpriteFilter();
  private final FilteredSink traverser =
                          new FilteredSink();
  private final PickState3D renderTraverser = 
                          new PickState3D();
  /**
   * Result list shared by queryAndHit and applyBlast; each one clears it first, so its contents
   * hold only until the next query.
   */
  private final ObjectBlockList queryResults =
    new ObjectBlockList(32);
  private final VecF3D tmpPoint = new VecF3D();
  /** Bodies of the actors whose hits destroyed one of this level's actors (PhysicsActor). */
  private final ObjectBlockList bodyPairs = new ObjectBlockList(8);
  private Camera bodyShape;
  private Viewport sprite;
  
  public ActorBase(AbstractEntityFactoryScene scene, 
                              int lifeSpan, GameLevel2 audio,
                              Quota isolator, String name,
                              LevelProgress dataMgr,
                              float worldWidth, float worldGravity,
                              float visiblesPerMeter) {
    super(scene, lifeSpan, audio, isolator, name, dataMgr, null);
    this.width = worldWidth;
    this.gravity = worldGravity;
    this.scale = visiblesPerMeter;
    applyLayerFlags(15359);
    // The first tolerance scales with the world width, so width 8 gives 2; the second is π/2.
    PhysicsBody.setSleepTolerances(0.25f * worldWidth, 1.5707964f);
  }
  
  /**
   * Visible units per world unit.
   */
  public final float getUnitSize() {
    return scale;
  }

  public final float getGravity() {
    return gravity;
  }

  public final float getScaledSpeed() {
    return toWorldUnits(speedScale);
  }

  public final ObjectBlockList getBodyPairs() {
    return bodyPairs;
  }

  public final AbstractEntityFactoryScene getWorld3() {
    return (AbstractEntityFactoryScene)getGameContext();
  }

  /**
   * Divides by scale, so with 32 visible units per meter, 64 visible units become 2 world units;
   * fromWorldUnits is the inverse.
   */
  public final float toWorldUnits(float visibleUnits) {
    return visibleUnits / scale;
  }

  public final float fromWorldUnits(float physicsUnits) {
    return physicsUnits * scale;
  }
  
  /**
   * Adds 1 and then truncates, so for non-negative coverage this is the whole number of base sizes
   * plus one; coverage 2.5 with base size 1 gives 3.5, which becomes 3.
   */
  public int toSteps(float coverage) {
    return (int)(coverage / getWorld3().getBaseSize() + 1f);
  }

  protected void onSetup() {
  }
  
  /**
   * Selects the children of worldRoot that fall inside key and pass the movable-sprite filter,
   * then switches every selected node to mode 1.
   */
  protected void queryAndHit(SceneNode worldRoot, Shape2D key, int flags) {
    final FilteredSink trav = traverser;
    ObjectBlockList targets = worldRoot.getChildren();
    ObjectBlockList responder = queryResults;
    responder.clear();
    trav.configure(responder, visitor, 0);
    SceneNodes.selectInRange(key, targets, trav, 
                                    flags | extraFlags);
    for (int i = 0, n = responder.size(); i < n; i++) {
      ((SceneNode)responder.get(i)).setMode(1);
    }
  }

  @Override
  public final float getValue() {
    return width;
  }

  public final Camera getPhysicsShape() {
    return bodyShape;
  }

  protected void accumulateElapsed(PhysicsActor impactFilter,
                                   float particleHits) {
    // impactFilter is not used; only the hit amount is added.
    elapsed3 += particleHits;
  }
  
  protected void onContact(PhysicsActor source) {
  }

  public final boolean isActive5() {
    // True when no items are tracked; initialize2 uses it to decide whether the collision flag
    // gets set.
    return !hasTrackedItems();
  }
  
  @Override
  public void resetState() {
    super.resetState();
    setCollider(null);
    // Cleared after the superclass reset and after the physics world has been detached through
    // setCollider(null).
    expired = false;
  }
  
  protected void setCollisionFlag() {
    set(524288);
  }

  protected void setSpeed(float ballSpeedFactor) {
    speedScale = ballSpeedFactor;
    impactThreshold = ballSpeedFactor * 40f;
  }
  
  protected void setSnapMode() {
    extraFlags = 4;
  }
  
  @Override
  protected void initPhysics() {
    super.initPhysics();
    sprite = ((AbstractEntityFactoryScene)getGameContext()).createLevelView(getSpriteSet());
  }

  protected void onHit(PhysicsActor source, int score) {
    addScoreAt(0, score);
  }

  @Override
  protected void onStateChanged(int resultState) {
    super.onStateChanged(resultState);
    // Marks the level expired once 2000 ms have passed in the current state.
    if (getElapsed() > 2000) {
      expired = true;
    }
  }

  protected PhysicsWorld createGravity() {
    PhysicsWorld physicsWorld = getSpace().createWorld(
        new VecF3D(0, -gravity, 0));
    return physicsWorld;
  }

  @Override
  public void onMultiPointAdded(MultiPointJoint impact) {
    PhysicsActor obj1 = 
      (PhysicsActor)impact.getBodyA().getUserData();
    PhysicsActor obj2 =     
      (PhysicsActor)impact.getBodyB().getUserData();
    if (SceneNodes.isCompatible(obj1, obj2)) {
      float strength1 = obj1.resolveCollision(impact, obj2);
      if (SceneNodes.isCompatible(obj1, obj2)) {
        float strength2 = obj2.resolveCollision(impact, obj1);
        if ((strength1 > 0 || strength2 > 0) && SceneNodes.isCompatible(obj1, obj2)
            && impact.getTotalWeight() >= impactThreshold) {
          // the actor with the stronger response is the one heard
          if (!(strength1 >= strength2)) {
            obj1 = obj2;
          }
          PathWalker emitter = obj1.getWorld2();
          // No sound is queued when the chosen actor has no emitter or when its emitter is still
          // busy.
          if (emitter != null && !emitter.isPathBusy()) {
            emitter.moveToPoint(2, ((ImpactSoundBank)getPathing()).getSoundIndexFor(obj1.getConfig().name, 0),
                         2, false, null);
          }
        }
      }
    }
  }

  /**
   * Adds an actor made while the level runs (rope links, ammo) under group, and binds it to this
   * level, which puts its body into the physics world.
   */
  public void addActor(SceneNode group, SceneNode actor) {
    group.addChild(actor);
    // Binding comes after addChild, so that an ActorEntity's setSceneRecursive can set its section
    // to this level.
    actor.setSceneRecursive(this);
  }

  public final PhysicsFactory getSpace() {
    return getGameContext().getPipeline();
  }

  public final ScrollView getJointBody() {
    return (ScrollView)getCameraView();
  }
  
  protected final ImpactSoundBank getOwnerEntity() {
    return (ImpactSoundBank)getPathing();
  }

  protected final float getElapsed2() {
    return elapsed3;
  }
  
  public final AbstractPrimitive getSpriteSet() {
    return (AbstractPrimitive)getWorld();
  }
  
  public final Viewport getRenderer() {
    return sprite;
  }
  
  public float getMass() {
    // Mass is density times width squared times 100, so density 0.5 and width 2 give 200.
    float w = getWorld3().getDensity();
    float pSize = width;
    return w * pSize * pSize * 100f;
  }

  /**
   * Moves entry n of group, and every entry linked to it, from group into targets; others holds
   * the nodes that may block a link.
   */
  protected abstract void linkBodies(ObjectBlockList group, int n, float threshold, float radius,
      ObjectBlockList targets, ObjectBlockList others);

  public abstract SceneNode getActorGroup();

  public abstract SceneNode getForegroundGroup();

  protected abstract Camera createPhysicsShape();

  public abstract SceneNode createActor();

  public abstract BaseRingEntity createSweepResult(int layerFlags, int neg, boolean ray);

  public final BoundingBox2 getPhysicsColor() {
    return bodyShape.getBody();
  }

  @Override
  public void onPairAdded(BodyPair pair) {
    PhysicsActor obj1 = 
      (PhysicsActor)pair.getBodyA().getUserData();
    PhysicsActor obj2 =     
      (PhysicsActor)pair.getBodyB().getUserData();
    obj1.onContactStart(pair, obj2);
    obj2.onContactStart(pair, obj1);
  }

  @Override
  public void onMotorAdded(MotorJoint motor) {
    PhysicsActor obj1 = 
      (PhysicsActor)motor.getBodyA().getUserData();
    PhysicsActor obj2 =     
      (PhysicsActor)motor.getBodyB().getUserData();
    if (SceneNodes.isCompatible(obj1, obj2)) {
      obj1.onContactEnd(motor, obj2);
    }
    if (SceneNodes.isCompatible(obj1, obj2)) {
      obj2.onContactEnd(motor, obj1);
    }
  }
  
  /**
   * Does nothing when receivers is empty. The selection circle is centered at (bx, by) with radius
   * fadeDist, and bz is not used. Every selected PhysicsActor gets an impulse at the hit point,
   * scaled by a falloff.
   */
  public void applyBlast(ObjectBlockList receivers, float bx,
                         float by, float bz, float radiusRoot, 
                         float fadeDist, float maxForce, float invWidth,
                         float angularForce) {
    if (receivers.getCount() > 0) {
      PickState3D query = renderTraverser;
      ObjectBlockList responder = queryResults;
      Circle area = Circle.obtain();
      area.set(bx, by, fadeDist);
      responder.clear();
      query.configure(responder, visitor, 0);
      SceneNodes.selectInRange(area, receivers, query, extraFlags | 0);
      // Returns every pooled circle to the pool, so area must not be used after this line.
      Circle.recycleAll();
      int n = responder.size();
      if (n > 0) {
        // hit data is stored four floats per result
        float[] hits = query.getSampleValues().getValues();
        for (int i = 0; i < n; i++) {
          // Each result has a four-float slot, so results that are not PhysicsActor still take up
          // their slot.
          int k = i * 4;
          float dist = fadeDist - hits[k + 0];
          Object obj = responder.get(i);
          if (obj instanceof PhysicsActor) {
            PhysicsActor target = (PhysicsActor)obj;
            // Force is at full strength inside radiusRoot and decays beyond it; with fadeDist 10,
            // radiusRoot 3 and hits[k] 8, dist is 2, so the falloff is 1.
            float falloff = dist < radiusRoot ? 1f
                : MathUtil.decayFactor(fadeDist - radiusRoot, invWidth, dist - radiusRoot);
            float hitX = hits[k + 1];
            k += 2;
            target.applyImpulse(hitX, hits[k], falloff * maxForce, angularForce);
          }
        }
      }
    }
  }
  
  public void applyBlastAt(ObjectBlockList receivers, SceneNode anchor,
                           VecF3D relPos, float radiusRoot, 
                           float fadeDist, float maxForce, float invWidth,
                           float angularForce) {
    // Takes a vector from the temporary stack; the popTemp after applyBlast keeps that stack
    // balanced.
    VecF3D pt = VecF3D.getTemp();
    computeAnchor(anchor, relPos, pt);
    applyBlast(receivers, pt.x, pt.y, pt.z, radiusRoot, fadeDist, maxForce, 
               invWidth, angularForce);
    VecF3D.popTemp();
  }
  
  public final float getOffset() {
    // Always zero.
    return 0;
  }

  protected void onSectionImpact(ObjectBlockList receivers, int actionID,
                                 float strength, float elapsed, 
                                 ObjectBlockList remaining, ObjectBlockList bricks) {
  }

  @Override
  public void onPairRemoved(BodyPair obj) {
    // Both actors get onContactPrepare, with no compatibility check.
    PhysicsActor obj1 = 
      (PhysicsActor)obj.getBodyA().getUserData();
    PhysicsActor obj2 =     
      (PhysicsActor)obj.getBodyB().getUserData();
    obj1.onContactPrepare(obj, obj2);
    obj2.onContactPrepare(obj, obj1);
  }
  
  /**
   * Converts sweepOffset into a point through sweepRoot's transform, runs sweepResult, and then
   * releases the temporary point.
   */
  public BaseRingEntity sweepQueryFull(SceneNode sweepRoot, VecF3D sweepOffset, float length, int sweepFlags, int neg, int queryLimit, int[] count) {
    VecF3D sweepPoint = VecF3D.getTemp();
    computeAnchor(sweepRoot, sweepOffset, sweepPoint);
    BaseRingEntity result = sweepResult(sweepPoint, length, sweepFlags, 
                                    neg, queryLimit, count);
    VecF3D.popTemp();
    return result;
  }

  public BaseRingEntity sweepQuery(SceneNode sweepRoot, VecF3D sweepOffset, float length, int sweepFlags, int[] masks) {
    // Passes 0 for neg and queryLimit, and masks serves as the count array, so masks[0] receives
    // the number picked.
    return sweepQueryFull(sweepRoot, sweepOffset, length, sweepFlags, 0, 0, masks);
  }
  
  @Override
  protected void initialize2() {
    super.initialize2();
    bodyShape = createPhysicsShape();

    if (hasTrackedItems()) {
      // Editing lets the camera come twice as close.
      bodyShape.setDepth(bodyShape.getDepth() * 0.5f);
    }

    PhysicsWorld body = createGravity();
    body.setListener(this);
    setCollider(body);
    BoundingBox bounds = getBody3();
    onSetup();
    if (isActive5()) {
      setCollisionFlag();
    }
    setBoundsNode(bounds);
  }
  
  protected void computeAnchor(SceneNode anchor, VecF3D relPos, VecF3D temp) {
    // A null relPos gives the anchor's own translation; otherwise relPos is copied into temp
    // first, so the caller's vector is left unchanged, and then transformed.
    Transform xform = anchor.getLocalTransform();
    if (relPos == null) {
      xform.getTranslation(temp);
    } else {
      temp.set(relPos);
      xform.transformVector(temp, 1);
    }
  }
  
  public BaseRingEntity sweepResult(VecF3D sweepPoint, float length, int sweepFlags, int neg, int queryLimit, int[] count) {
    // count may be null; when it is not, count[0] receives the slot count returned by
    // pickSpawnSlot.
    BaseRingEntity result = 
                    createSweepResult(sweepFlags, neg, true);
    int tmpCount = result.pickSpawnSlot(queryLimit, sweepPoint, length);
    if (count != null) {
      count[0] = tmpCount;
    }
    return result;
  }

  @Override
  public void onIntValue(int data) {
    // elapsed3 is reset before the superclass handles the value.
    elapsed3 = 0;
    super.onIntValue(data);
  }

  public BaseRingEntity sweepQueryResult(VecF3D sweepPoint, float length,
      int sweepFlags, int[] count) {
    return sweepResult(sweepPoint, length, sweepFlags, 0, 0, count);
  }

  public float getWidth() {
    // getWidth, getSize and getValue all return the world width.
    return getValue();
  }

  public float getSize() {
    return getValue();
  }

  public final float getGravityY() {
    return gravity;
  }
  
  /**
   * Each particle starts at a random point in area's XY rectangle, rotated about z by dirAngle and
   * then moved to the emitter position. Its horizontal speed flips sign with even odds. When the
   * system has more than one emitter, a random emitter index is used. The same scratch vector is
   * reused for every particle, and its z holds elapsedTime throughout.
   */
  public void drawSparks(ParticleSystem particles, int count, BoundingBox area,
                         float emitterX, float emitterY, float elapsedTime, 
                         float dirAngle, float dustSize, 
                         float minSpin, float maxSpin, float speedMin,
                         float speedMin2, float speedMax, float speedMax2) {
    VecF3D tempHit = tmpPoint;
    float cos = (float)Math.cos(dirAngle);
    float sin = (float)Math.sin(dirAngle);  
    float areaW = area.getSizeX();
    float areaH = area.getSizeY();
    int emitCount = particles.getEmitterTotal();
    
    tempHit.z = elapsedTime;
    
    for (int i = 0; i < count; i++) {
      float speedX = MathUtil.randomJitter(speedMin, speedMax);
      float speedY = MathUtil.randomJitter(speedMin2, speedMax2);
      tempHit.x = area.minX + areaW * MathUtil.nextUnitFloat();
      tempHit.y = area.minY + areaH * MathUtil.nextUnitFloat();
      tempHit.rotateZ(tempHit, cos, sin);
      tempHit.x += emitterX;
      tempHit.y += emitterY;
      
      if (emitCount > 1) {
        if (MathUtil.nextInt(2) == 0) {
          speedX = -speedX;
        }
        particles.spawnAt(tempHit.x, tempHit.y, 0, 
                          speedX, speedY, 
                          0, MathUtil.randomJitter(minSpin, maxSpin), 
                          -1, MathUtil.nextInt(emitCount), 0, 0);                  
      } else {
        if (MathUtil.nextInt(2) == 0) {
          speedX = -speedX;
        }
        particles.spawn(tempHit.x, tempHit.y, 0, 
                        speedX, speedY, 
                        0, MathUtil.randomJitter(minSpin, maxSpin));                  
      }
    }
    
    particles.setCutoff(dustSize);

    // bounds cover the farthest and highest point a particle can reach
    float xdist2 = speedMin + speedMax * speedMin;
    float y2 = speedMin2 + speedMax2 * speedMin2;
    float spawnHeight = (float)Math.sqrt(xdist2*xdist2 + y2*y2);
    // Range of a projectile launched at π/4 with speed spawnHeight, which gives the horizontal
    // half-width of the box.
    float jumpX = Kinematics.projectileRange(0.7853982f,
                                             getGravityY(), spawnHeight);       
    // Height at half of the time needed by a straight-up launch with speed y2, which gives the top
    // of the box.
    float jumpY =
      Kinematics.positionOnIncline(0, 1.5707964f,
                                   y2, getGravityY(),
                              Kinematics.timeToReach(0,
                                               1.5707964f,
                                               y2,
                                               getGravityY()) * 0.5f);
    
    // The box spans from -jumpX to jumpX horizontally and from dustSize to jumpY vertically, and
    // it goes back to the pool once it has been handed to the particles.
    BoundingBox venue = BoundingBox.obtainPooled();
    venue.set(-jumpX, dustSize, 0,
              jumpX, jumpY, 0);

    particles.setBoundsNode(venue);
    BoundingBox.recyclePool();
  }
}
