package app.effects;

import ads.item.FrameSprite;
import ads.render.WordFlags;
import ads.request.GameLevel;
import ads.request.PathWalker;
import ads.request.Sprite;
import ads.sort.FloatListener;
import ads.util.ObjectBlockList;
import app.geom3d.BoundingBox2;
import app.geom3d.Shape;
import app.geom3d.Shape2D;
import app.listeners.ApplyListener;
import app.math.MathUtil;
import app.physics.joint.BodyPair;
import app.physics.joint.JointState;
import app.physics.joint.MotorJoint;
import app.physics.joint.MultiPointJoint;
import app.physics.joint.PhysicsFactory;
import app.physics.joint.PhysicsWorld;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.scene5.PropertyNames;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.transform.Transform;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;
import particles.ParticleEmitter;
import particles.ParticleSystem;

/**
 * A sprite with an optional physics body that loses strength to collision and impulse damage,
 * awards a score when destroyed, and carries child sprites along with its transform.
 */
public abstract class PhysicsActor extends BehaviorSprite
{
    /** A general-purpose vector. */
    private final static VecF3D scratchVector = new VecF3D();

    /** If true, runs physics in the x/z plane instead of the x/y plane. */
    private static boolean planarFlag = false;

    // Scene
    private ObjectBlockList children5;

    // Config
    private float strength = -1.0f;
    /**
     * Short.MAX_VALUE turns the post-collision sweep off; clearCooldown arms it at 0, and after
     * each sweep it restarts at 50 and is counted down in onIntValue. Strength -1 and score
     * Integer.MIN_VALUE mean unset until resolveDefaults fills them.
     */
    private short cooldown = Short.MAX_VALUE;
    private int score = Integer.MIN_VALUE;

    /** Time when this sprite was last involved in a collision. */
    private int hitTime = Integer.MIN_VALUE;

    /** The remaining hit points of this object. */
    private float remainingStrength;

    /**
     * Persistant object config.
     */
    Sprite config;

    /**
     * Multiplies the other actor's power in resolveCollision; a value of exactly 1E08 makes a hit
     * deal 1E08 damage outright.
     */
    private float range;

    /**
     * When zero or negative, computeDamage always returns 0, so this actor takes no collision or
     * impulse damage.
     */
    private float power;
    private float spareA, spareB;
    /**
     * When nonzero, it becomes the motor speed of each ending contact and is written out by
     * onPreRender.
     */
    private float contactTangentVelocity;

    /**
     * Create a physics actor given the specified parameters.
     *
     * @param factory the factory creating this actor
     * @param x the x-coordinate
     * @param y the y-coordinate
     * @param config the placement info
     * @param renderNode the render node, or null
     */
    public PhysicsActor(AbstractEntityFactoryScene factory, int x, int y, DecorAttachment config, SceneNode renderNode)
    {
        super(factory, x, y, config);

        // The config name comes from the decor name, then the sprite info name, then "STANDARD".
        String configName = config.name;
        ViewNode info = getSpriteInfo();

        if (configName == null)
        {
            configName = info.tileName;
            if (configName == null)
            {
                configName = "STANDARD";
            }
        }
        // Must run before the body is built, because applyPlacement reads this.config.
        applyConfig(factory.findTileByName(configName));

        // Create the physics body.
        JointState bodyDef = createBodyDef(config, info);
        // A null definition leaves the actor without a body; the methods below that use getBody
        // check for null.
        if (bodyDef != null)
        {
            bodyDef = factory.applyPlacement(bodyDef, this.config);
            PhysicsBody body = createBody(factory.getPipeline(), bodyDef);
            if (body != null)
            {
                body.setTimeScale(info.scale);
                setBody(body);
            }
        }

        if (renderNode != null)
        {
            initPhysics(renderNode);
        }
        setWorld(new PathWalker(getSection()));
    }

    /**
     * Create a new actor that is a clone from an existing actor.
     * 
     * @param that the actor to clone
     */
    public PhysicsActor(PhysicsActor that)
    {
        super(that);

        // hitTime and children5 are not copied, so the clone starts with no recorded hit and no
        // attached children.
        this.strength = that.strength;
        this.remainingStrength = that.remainingStrength;
        this.config = that.config;
        this.range = that.range;
        this.power = that.power;
        this.spareA = that.spareA;
        this.spareB = that.spareB;
        this.contactTangentVelocity = that.contactTangentVelocity;
        this.cooldown = that.cooldown;
        this.score = that.score;
    }

    private void applyConfig(Sprite config)
    {
        this.config = config;
        // originZ becomes the power and rotation becomes the range.
        setPower(config.originZ);
        setRange(config.rotation);
    }

    /**
     * Set the shared flag that selects the x/z plane for applied impulses.
     *
     * @param flag true to zero the y-component instead of the z-component
     */
    public static void setPlanarFlag(boolean flag)
    {
        planarFlag = flag;
    }

    /**
     * Reset the mode and the contact state.
     */
    @Override
    public void initialize()
    {
        super.initialize();

        // Clears the flag set by onContactSustain, so the next contact is handled as a first
        // contact again.
        setMode(0);
        clear(2097152);
        if (containsAny(67108864))
        {
            clearCooldown();
        }
    }

    /**
     * Attach a child that follows this actor's transform.
     *
     * @param child the child to attach
     */
    public void addChild(BehaviorSprite child)
    {
        if (children5 == null)
        {
            // Created on first use; null means there are no children to update or remove.
            children5 = new ObjectBlockList(4, 8);
        }
        child.set(524288);
        children5.add(child);
    }

    /**
     * Spawn a particle from the attached emitter at this actor's position.
     * 
     * @param assetId the ID of the emitter in the particle system
     */
    public void playAnimation(int assetId)
    {
        // Does nothing when there is no emitter.
        ParticleEmitter emitter = findFlipMarker();
        if (emitter != null)
        {
            ParticleSystem system = (BaseRingEntity)emitter.getSystem();
            Transform world = getLocalTransform();
            // The shared static vector holds the value only until its next use.
            VecF3D position = scratchVector;
            world.getTranslation(position);
            emitter.spawnParticle(position.x, position.y, position.z, 0.0f, 0.0f, 0.0f,
                system.getEmitter(assetId).getLifetime(), -1, assetId, 0, 0);
        }
    }

    /**
     * Return the score given for hitting this object.
     * 
     * @return the score
     */
    public int getScore()
    {
        // A kind of -2147483647 (Integer.MIN_VALUE + 1, not the unset marker) means there is no
        // fixed score, so the score is derived from the strength.
        int result = getSpriteInfo().kind;
        return result == -2147483647 ? scaleStrength(strength) : result;
    }

    /**
     * Return the scaled version of the specified unscaled strength.
     * 
     * @param unscaledStrength the unscaled strength
     * @return the strength after resolving scaling factors
     */
    protected int scaleStrength(float unscaledStrength)
    {
        return (int)(getSection().toSteps(unscaledStrength) * config.scale);
    }

    /** Dynamically computes the strength level of this actor. */
    protected float computeStrength()
    {
        float result;
        PhysicsBody body = getBody();
        if (body == null)
        {
            result = 1.0f;
        }
        else
        {
            // With flag 1, the strength comes from the minimum speed. Otherwise it grows with body
            // size: a volume of 16 gives sqrt 4, 4^1.5 = 8, times originX.
            if (config.containsAny(1))
            {
                result = getSection().fromWorldUnits(getMinSpeed());
            }
            else
            {
                float area = body.getVolume();
                if (area > 0.0f)
                {
                    result = (float)MathUtil.backendPow(Math.sqrt(area), 1.5) * config.originX;
                }
                else
                {
                    // A zero or negative volume falls back to a strength of 1.
                    result = 1.0f;
                }
            }
        }
        return result;
    }

    /**
     * Create the physics body for this actor.
     *
     * @param world the top-level Dynamics Engine object
     * @param def the definition of the body
     *
     * @return the body that was created
     */
    protected PhysicsBody createBody(PhysicsFactory world, JointState def)
    {
        return world.createBody(def);
    }

    /**
     * Create the basic definition of the body.
     * 
     * @param decor the decoration info
     * @param misc the extra sprite parameters
     */
    protected JointState createBodyDef(DecorAttachment decor, ViewNode misc)
    {
        JointState def;
        int bodyIndex = decor.layer;
        // A layer of -1 defers to stepCount. If both are -1, no body definition is made.
        if (bodyIndex == -1)
        {
            bodyIndex = misc.stepCount;
        }
        if (bodyIndex == -1)
        {
            def = null;
        }
        else
        {
            def = new JointState(decor.getDecorDef(), bodyIndex);
            float maxExtent = decor.depth;
            // NEGATIVE_INFINITY marks an unset depth; the limit then comes from the sprite info.
            if (maxExtent == Float.NEGATIVE_INFINITY)
            {
                maxExtent = misc.maxExtent;
            }
            def.setLimit(maxExtent);
        }
        return def;
    }

    /** Apply damage to this object */
    public final void applyDamage(float damage)
    {
        // Remaining strength is clamped at 0. Reaching 0 sets mode 1, which makes the next
        // onIntValue unregister the actor.
        setRemaining(Math.max(remainingStrength - damage, 0));
        if (remainingStrength <= 0)
        {
            setMode(1);
        }
        // Called on every hit, including the hit that destroys the actor.
        applyKnockback(damage, remainingStrength, strength);
    }

    public final float getContactTangentVelocity()
    {
        return contactTangentVelocity;
    }

    protected final float getMinSpeed()
    {
        return getSection().getScaledSpeed();
    }

    protected final FrameSprite getTargetActor()
    {
        SceneNode root = getRootNode();
        FrameSprite result;
        if (root instanceof FrameSprite)
        {
            result = (FrameSprite)root;
        }
        else
        {
            result = null;
        }
        return result;
    }

    protected float computeDamage(float impulse)
    {
        float result;
        // Both a positive power and an impulse of at least the minimum speed are needed for any
        // damage.
        if (power > 0.0f && impulse >= getMinSpeed())
        {
            result = getSection().fromWorldUnits(impulse);
        }
        else
        {
            result = 0.0f;
        }
        return result;
    }

    public final Sprite getConfig()
    {
        return config;
    }

    /**
     * Get the body kind constant for this type of body. The default implementation returns 1.
     *
     * @return the kind of body
     */
    protected int getBodyKind()
    {
        return 1;
    }

    protected final PhysicsFactory getPhysicsFactory()
    {
        return getGameContext().getPipeline();
    }

    /**
     * Pass the name to this actor and to each of its behaviors.
     *
     * @param name the name
     */
    @Override
    public void appendName(String name)
    {
        super.appendName(name);
        int i = 0;
        for (int count = countBehaviors(); i < count; ++i)
        {
            getBehavior(i).appendName(name);
        }
    }

    /**
     * Set the scene of this actor and attach its body to the scene's collider.
     *
     * @param level the new scene, or null
     */
    @Override
    public void setSceneRecursive(SceneEntity level)
    {
        super.setSceneRecursive(level);
        // A null scene detaches the body from any collider.
        setBodyFilter(level == null ? null : level.getCollider());
    }

    /**
     * Return the score specifically associated with this object.
     * 
     * @return the score last set as part of this object
     */
    public final int getScoreValue()
    {
        return score;
    }

    public final float getStrength()
    {
        return strength;
    }

    /**
     * Write the properties of this actor that differ from their defaults.
     *
     * @param writer the properties to write to
     */
    @Override
    public void onPreRender(PropertyWriter writer)
    {
        super.onPreRender(writer);
        WordFlags flags = getSpriteInfo();
        final boolean targetFlag = containsAny(33554432);
        // Written when the flag differs from the sprite info default, or when the writer already
        // holds a value, which is then overwritten.
        if (targetFlag != flags.containsAnyAt(1, 33554432)
            || PropertyUtil.getString(writer, "target") != null)
        {
            PropertyUtil.setString(writer, "target", PropertyNames.boolToString(targetFlag));
        }
        // The 1e-05 tolerance keeps a strength that merely equals the derived value, up to
        // rounding, from being written.
        if (Math.abs(strength - computeStrength()) > 1e-05f)
        {
            PropertyUtil.setString(writer, "strength", Float.toString(strength));
        }
        if (score != getScore())
        {
            PropertyUtil.setString(writer, "score", Integer.toString(score));
        }
        if (contactTangentVelocity != 0)
        {
            PropertyUtil.setString(writer, "contactTangentVelocity", Float.toString(
                contactTangentVelocity));
        }
    }

    public final int getHitAge()
    {
        int result;
        // Integer.MIN_VALUE means no hit has been recorded. It is returned unchanged, so check for
        // it before comparing ages.
        if (hitTime == Integer.MIN_VALUE)
        {
            result = Integer.MIN_VALUE;
        }
        else
        {
            result = getSection().getElapsed() - hitTime;
        }
        return result;
    }

    protected void clearCooldown()
    {
        cooldown = 0;
    }

    /**
     * Handle setting a flag.
     *
     * @param id the ID of the flag to set
     */
    @Override
    protected void onStateChanged(int id)
    {
        super.onStateChanged(id);
        if (containsAny(8388608))
        {
            checkRest(id);
        }
    }

    /**
     * Set the render node and init the physics.
     *
     * @param renderNode the associated render node
     */
    protected void initPhysics(SceneNode renderNode)
    {
        // The capacity is set up before the render node is attached.
        setAt(2, 128);
        initCapacity(getBodyKind(), false);
        setFirstChild(renderNode);

        if (renderNode instanceof ApplyListener)
        {
            addComponent((ApplyListener)renderNode);
        }
    }

    /**
     * Fill in the strength and the score when they have not been set.
     */
    void resolveDefaults()
    {
        // A strength explicitly set to -1 is treated as unset and recomputed.
        if (strength == -1)
        {
            setStrength(computeStrength());
        }
        if (score == Integer.MIN_VALUE)
        {
            setScore(getScore());
        }
    }

    public boolean isAutoTarget()
    {
        return false;
    }

    /**
     * Handle a contact that was just established.
     * 
     * @param pair the actor pair that we are making contact with
     * @param other the actor to make contact with
     */
    public void onContactStart(BodyPair pair, PhysicsActor other)
    {
    }

    /**
     * Applies the given input properties to this actor.
     *
     * @param reader the properties to be read
     */
    @Override
    public void onInput(PropertyReader reader)
    {
        super.onInput(reader);
        // An absent key leaves its field untouched. A malformed number throws
        // NumberFormatException from parseFloat or parseInt.
        String temp = PropertyUtil.getString(reader, "target");
        if (temp != null)
        {
            assign(33554432, PropertyNames.stringToBool(temp));
        }
        temp = PropertyUtil.getString(reader, "strength");
        if (temp != null)
        {
            setStrength(Float.parseFloat(temp));
        }
        temp = PropertyUtil.getString(reader, "score");
        if (temp != null)
        {
            setScore(Integer.parseInt(temp));
        }
        temp = PropertyUtil.getString(reader, "contactTangentVelocity");
        if (temp != null)
        {
            setContactTangentVelocity(Float.parseFloat(temp));
        }
    }

    /**
     * Apply a collision impulse some point on this actor. By default, the collision points are applied evenly to this
     * actor if it can accept damage.
     *
     * @param collision the collision object
     * @param thatActor the actor that is colliding with this actor
     * @return the total resulting damage
     */
    public float resolveCollision(MultiPointJoint collision, PhysicsActor thatActor)
    {
        float totalDamage, totalImpulse;
        // In this case totalImpulse stays 0, so the sweep below cannot trigger.
        if (thatActor.range == 1E08f && power > 0.0f)
        {
            // An opposing range of 1E08 applies the maximum damage.
            totalDamage = 1E08f;
            totalImpulse = 0.0f;
        }
        else
        {
            // For example, a power of 2 against a range of 0.5 gives 1, so each point's weight is
            // used unscaled.
            float realImpulse = power * thatActor.range;
            int pointCount = collision.getPointCount();
            totalDamage = totalImpulse = 0.0f;
            for (int i = 0; i < pointCount; i++)
            {
                float pointImpulse = collision.getPointWeight(i);
                totalImpulse += pointImpulse;
                // Each point is checked against the minimum speed on its own, so many weak points
                // can deal no damage even if their sum would.
                totalDamage += computeDamage(pointImpulse * realImpulse);
            }
        }

        if (totalDamage > 0 && getSection().expired)
        {
            applyDamage(totalDamage);

            // The killer's body is recorded only when this hit destroyed the actor.
            if (getMode() == 1)
            {
                getSection().getBodyPairs().add(thatActor.getBody());
            }
        }

        // Sweep query from the contact point when the cooldown has run out.
        if (cooldown != Short.MAX_VALUE && cooldown == 0)
        {
            // Requires a body. For example, a factor of 6 gives min(2, 1) / 2 = 0.5, and 1.5 gives
            // 0.25, so the power always lies in [1/6, 0.5].
            final float pressureFactor = totalImpulse / getBody().getMass();
            if (pressureFactor >= 1.0f)
            {
                final float pressurePower = Math.min(pressureFactor / 3.0f, 1.0f) / 2.0f;
                final float pressureAcceleration = getAppearance().getFillStyle().radius * pressurePower;
                VecF3D impulse = VecF3D.getTemp();
                VecF3D center = VecF3D.getTemp();
                // The sweep starts at the first contact point, pushed 0.75 × acceleration along
                // the normalized anchor direction.
                collision.setPoint(impulse, 0);
                collision.setAnchor(center);
                center.normalizeAndGetLength();
                impulse.addScaled(center, 0.75f * pressureAcceleration);
                getSection().sweepQueryResult(impulse, pressureAcceleration, 20008, null);
                cooldown = 50;
                // Must release exactly the two temporaries taken above.
                VecF3D.popTemps(2);
            }
        }
        return totalDamage;
    }

    /**
     * Handle a contact with another actor.
     * 
     * @param pair the info
     * @param other the other actor
     */
    public void onContactEnd(MotorJoint pair, PhysicsActor other)
    {
        getBody().pullPosition();

        // Sustain runs only on the first contact since initialize, and only when the other actor
        // lacks its own flag.
        if (!containsAny(2097152) && !other.containsAny(4194304))
        {
            onContactSustain(pair, other);
        }

        if (contactTangentVelocity != 0)
        {
            pair.setMotorSpeed(contactTangentVelocity);
        }
        // The time recorded here is what getHitAge measures from.
        hitTime = getSection().getElapsed();
    }

    /**
     * Respond to a contact with another actor.
     * 
     * @param pair the info
     * @param other the other actor
     */
    protected void onContactSustain(MotorJoint pair, PhysicsActor other)
    {
        set(2097152);
        setFlippedMarkers(false);

        // With this flag, any contact destroys the actor.
        if (containsAny(16777216))
        {
            setMode(1);
        }
    }

    /**
     * Report damage to the level and, when enabled, pass the lost fraction of the strength to the root node.
     *
     * @param impact the damage just applied
     * @param damageAmount the remaining strength
     * @param maxDamage the full strength
     */
    public void applyKnockback(float impact, float damageAmount, float maxDamage)
    {
        getSection().accumulateElapsed(this, impact);
        // The root receives the lost fraction. For example, a full strength of 10 with 4 remaining
        // sends 0.6.
        if (containsAny(1048576))
        {
            SceneNode root = getRootNode();
            if (root instanceof FloatListener)
            {
                ((FloatListener)root).onFloatValue((maxDamage - damageAmount) / maxDamage);
            }
        }
    }

    /**
     * Handle a contact that is occurring.
     * 
     * @param pair the actor to evaluate
     * @param other the actor to make contact with
     */
    public void onContactPrepare(BodyPair pair, PhysicsActor other)
    {
    }

    /**
     * Apply an impulse to this actor.
     *
     * @param nx the x-coordinate of the normalized impulse
     * @param ny the y-coordinate of the normalized impulse
     * @param magnitude the power of the impulse
     * @param force the force (speed) of the impact
     */
    public void applyImpulse(float nx, float ny, float magnitude, float force)
    {
        PhysicsBody body = getBody();
        if (body != null)
        {
            // A dead actor still takes the damage step, but its velocity is left alone.
            float damageAmount = computeDamage(magnitude * force);
            if (damageAmount > 0)
            {
                applyDamage(damageAmount);
            }
            if (getMode() != 1)
            {
                // The shared static vector is overwritten, so any earlier value in it is lost.
                VecF3D velocity = scratchVector;
                velocity.x = nx * magnitude;
                velocity.y = ny * magnitude;
                if (planarFlag)
                {
                    velocity.y = 0.0f;
                }
                else
                {
                    velocity.z = 0.0f;
                }
                body.setLinearVelocity(velocity);
            }
        }
    }

    /**
     * Kill this actor when its body is in a world and no longer awake.
     *
     * @param id the ID of the new mode
     */
    protected void checkRest(int id)
    {
        PhysicsBody body = getBody();
        // The actor dies only when its body is in a world and has gone to sleep.
        if (body != null && body.getWorld() != null && !body.isActive())
        {
            setMode(1);
        }
    }

    /**
     * Remove this actor from its parent.
     */
    protected void removeFromParent()
    {
        GameLevel game = getSection();
        SceneNode parent = this.parent;
        // Requires a non-null parent that contains this actor.
        game.removeChild(parent, parent.indexOfChild(this));
    }

    /**
     * Unregister this actor after it is destroyed: remove it from its parent, award its score and remove the attached
     * children.
     */
    protected void unregisterFromWorld()
    {
        removeFromParent();
        ActorBase actor = getSection();
        WordFlags info = getSpriteInfo();
        final int score = getScoreValue();
        // A score is awarded only when it is positive and the sprite info flag is absent.
        if (score > 0 && !info.containsAnyAt(0, 128))
        {
            getSection().onHit(this, score);
        }
        if (children5 != null)
        {
            for (int i = 0, count = children5.size(); i < count; ++i)
            {
                SceneNode child = (BehaviorSprite)children5.get(i);
                // Each child is removed from its own current parent, which need not be this actor.
                getSection().removeChildRelative(child.getParent(), child);
            }
        }
        getSection().onContact(this);
    }

    /**
     * Set the tangential velocity applied during an ongoing contact.
     *
     * @param contactTangentVelocity the tangential contact velocity
     */
    public void setContactTangentVelocity(float contactTangentVelocity)
    {
        this.contactTangentVelocity = contactTangentVelocity;
    }

    protected void setPower(float power)
    {
        this.power = power;
    }

    protected void setRange(float range)
    {
        this.range = range;
    }

    /**
     * Set the first render node.
     *
     * @param renderNode the first render node
     */
    @Override
    public void setFirstChild(SceneNode renderNode)
    {
        super.setFirstChild(renderNode);
        // Unless flag 64 is set, the render node's own local transform is discarded.
        if (!getSpriteInfo().containsAny(64))
        {
            renderNode.setLocalTransform(null);
        }
    }

    @Override
    public Object getUserData()
    {
        // The bounds are copied only when the flag is set; otherwise no contact points are stored.
        BoundingBox2 contactPoints = containsAnyAt(2, 16384)
            ? new BoundingBox2(getBoundsNode())
            : null;
        DecorAttachment result = 
            new DecorAttachment(getDecorInfo(), getConfig().name, contactPoints, null);
        PhysicsBody body = getBody();
        if (body != null)
        {
            // Storing the body kind as the layer lets createBodyDef rebuild the same kind of body.
            result.layer = body.getDefinition().index;
        }
        return result;
    }

    @Override
    public float computeDistance(Shape region, VecF3D dir)
    {
        float result;
        PhysicsBody body = getBody();
        if (body != null)
        {
            // The region must be a Shape2D, or the cast throws ClassCastException.
            result = body.getSupportDistance((Shape2D)region, dir);
        }
        else
        {
            result = super.computeDistance(region, dir);
        }
        return result;
    }

    protected void setBodyFilter(PhysicsWorld collider)
    {
        PhysicsBody body = getBody();
        if (body != null)
        {
            body.setWorld(collider);
        }
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    protected void setRemaining(float remaining)
    {
        this.remainingStrength = remaining;
    }

    public final void setStrength(float strength)
    {
        // Setting the strength also refills the remaining strength to full.
        this.strength = strength;
        setRemaining(strength);
    }

    protected void turnTowards(float x, float y, float rate, int time)
    {
        Transform transform = getTransformSynced();
        final float intitialOrientation = transform.getComponent(2);
        // The target is angleOf(x, y) less a quarter turn, wrapped to the shortest delta from the
        // current orientation.
        float deltaOrientation = MathUtil.wrapAngleDelta(intitialOrientation, 
            MathUtil.angleOf(x, y) - (float)Math.PI / 2.0f);
        // Time is divided by 1000. For example, a rate of 2 over 250 gives at most 0.5 of turn per
        // call.
        final float maxDelta = rate * time / 1000.0f;
        if (Math.abs(deltaOrientation) > maxDelta)
        {
            if (deltaOrientation < 0.0f)
            {
                deltaOrientation = Math.max(deltaOrientation, -maxDelta);
            }
            else
            {
                deltaOrientation = Math.min(deltaOrientation, maxDelta);
            }
        }
        transform.setComponent(2, intitialOrientation + deltaOrientation);
    }

    /**
     * Do some standard generic actor updating.
     *
     * @param time the elapsed time
     */
    @Override
    public void onIntValue(int time)
    {
        super.onIntValue(time);
        if (getMode() == 1)
        {
            unregisterFromWorld();
        }
        else
        {
            // A disabled cooldown is never counted down.
            if (cooldown != Short.MAX_VALUE)
            {
                if (cooldown > 0)
                {
                    // Clamped at 0 so the sweep arms exactly at 0. The result never exceeds the
                    // old value, so the short cast cannot overflow.
                    cooldown = (short)Math.max(0, cooldown - time);
                }
            }
            if (children5 != null)
            {
                // Each child's local transform is composed with this actor's transform into the
                // reused slot 1, and the result is copied into the child's synced transform.
                Transform parent = getLocalTransform();
                int i = 0;
                for (int j = children5.size(); i < j; ++i)
                {
                    BehaviorSprite child = (BehaviorSprite)children5.get(i);
                    Transform transform = child.getTransformSynced();
                    Transform local = child.transform;
                    Transform lastRender = local.obtainScratch(1);
                    lastRender.applyTransform(local);
                    lastRender.composeWith(1, parent);
                    transform.applyTransform(lastRender);
                    lastRender.releaseScratch(1);
                }
            }
        }
    }
}
