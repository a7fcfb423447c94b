/*
 * Base for a constraint between two bodies that takes part in a world only while both bodies do.
 * setBody keeps each body's joint list and any PhysicsConnector user data in step, and update
 * compares the bodies' worlds with the joint's own to join or leave through setWorld, which calls
 * the onActivate and onDeactivate hooks. PhysicsBody.setWorld calls onWorldChanged on each joint,
 * and that triggers update.
 */
package com.nornetor.jmes.math.physics;

import ads.sort.Animatable;
import ads.sort.Copyable;

import app.physics.joint.PhysicsWorld;

import app.effects.Connector;
import app.effects.PhysicsActor;
import app.effects.PhysicsConnector;

import app.scene5.SceneNode;

import app.transform.Transform;

public abstract class PhysicsJoint implements Copyable, Animatable {

    private PhysicsWorld world;
    protected Object userData;
    protected PhysicsBody bodyA;
    protected PhysicsBody bodyB;
    private boolean dirty;
    protected boolean feedback;
    /** Whether the two joined bodies still collide with each other. */
    private boolean collideConnected;

    public PhysicsJoint() { }

    /**
     * Copies only the feedback and collide settings; bodies, world and user data start empty.
     */
    public PhysicsJoint(PhysicsJoint source) {
        feedback = source.feedback;
        collideConnected = source.collideConnected;
    }

    /**
     * Maps 0 to 1 and every other value to 0.
     */
    public static int otherIndex(int i) {
        return i == 0 ? 1 : 0;
    }

    /**
     * The old body drops this joint and the new body adds it; with notify set, a PhysicsConnector
     * user object is told of each side. Returns body for the caller to store in the slot.
     */
    private PhysicsBody attach(int index, PhysicsBody old, PhysicsBody body, boolean notify) {
        if (old != null) {
            old.removeJoint(this);

            if (notify) {
                Object user = userData;
                if (user instanceof PhysicsConnector)
                    ((PhysicsConnector) user).setBody(index, null);
            }
        }
        if (body != null) {
            body.addJoint(this);
            if (notify) {
                Object user = userData;
                if (user instanceof PhysicsConnector)
                    ((PhysicsConnector) user).setBody(index, body);
            }
        }

        return body;
    }

    /**
     * PhysicsBody.hasAwakeJoint relies on this, so a joint in a world keeps its bodies out of the
     * sleep countdown.
     */
    @Override
    public boolean isActive() {
        return world != null;
    }

    protected abstract void onDeactivate();

    /**
     * Clears both slots, then update takes the joint out of its world if it was in one.
     */
    public void detach() {
        setBody(0, null);
        setBody(1, null);
        this.update();
    }

    public final boolean isDirty() {
        return dirty;
    }

    /**
     * Any body other than bodyA, including null, maps to 1.
     */
    public final int indexOf(PhysicsBody body) {
        return body == bodyA ? 0 : 1;
    }

    public final PhysicsBody getOther(PhysicsBody pivot) {
        return pivot == bodyA ? bodyB : bodyA;
    }

    public final PhysicsWorld getWorld() {
        return world;
    }

    protected abstract boolean isReady();

    public void onWorldChanged(PhysicsBody body, PhysicsWorld world) {
        if (world == null)
            setBody(indexOf(body), null);
        update();
    }

    protected abstract void applyConstraint(Transform world);

    public void setBody(int i, PhysicsBody body) {
        setBody(i, body, true);
    }

    /**
     * With notify false the PhysicsConnector calls are skipped but the bodies' joint lists still
     * change.
     */
    public void setBody(int i, PhysicsBody body, boolean notify) {
        if (i == 0)
            bodyA = attach(i, bodyA, body, notify);
        else
            bodyB = attach(i, bodyB, body, notify);
    }

    public void setUserData(Object user) {
        userData = user;
    }

    public void setFeedback(boolean s) {
        feedback = s;
    }

    public final boolean isCollideEnabled() {
        return collideConnected;
    }

    public void setCollideConnected(boolean collide) {
        collideConnected = collide;
    }

    /**
     * onDeactivate runs only when leaving a world the joint was in; onActivate runs on entering
     * any world unless isReady reports true, including a direct move between worlds.
     */
    public void setWorld(PhysicsWorld world) {
        if (world == null && this.getWorld() != null)
            onDeactivate();
        this.world = world;
        if (world != null && !isReady())
            onActivate();
    }

    /**
     * Joins worldA once both bodies have a world and the joint has none, so bodies in different
     * worlds put the joint in the first body's world. If either body lacks a world while the joint
     * has one, both slots are cleared and the joint leaves.
     */
    public void update() {
        PhysicsWorld worldA = bodyA == null ? null : bodyA.getWorld();
        PhysicsWorld worldB = bodyB == null ? null : bodyB.getWorld();

        if (worldA != null && worldB != null) {
            if (world == null) {
                if (feedback) {
                    // Apply the constraint to a child of the second body's transform, seeded from the first body's local transform.
                    SceneNode actor1 = (PhysicsActor) bodyA.getUserData();
                    Transform world = ((PhysicsActor) bodyB.getUserData()).getTransformSynced();

                    Transform child = world.obtainScratch(1);
                    child.applyTransform(actor1.getLocalTransform());
                    applyConstraint(child);

                    world.applyTransform(child);
                    // Releases the scratch slot 1 taken above, after the child has been written
                    // back.
                    world.releaseScratch(1);
                }
                setWorld(worldA);
            }
        }
        else {
            if (world != null) {
                if (bodyA != null)
                    setBody(0, null);
                if (bodyB != null)
                    setBody(1, null);
                setWorld(null);
            }
        }
    }

    protected abstract void onActivate();
}
