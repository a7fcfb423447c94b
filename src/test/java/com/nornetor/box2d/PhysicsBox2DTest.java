/*
 * Runs Box2D through the game's physics interfaces, with no scene graph in between. The test
 * builds bodies with body(), which pushes each body's starting transform and keeps that transform
 * in an identity map. It then adds the bodies and any joint to a world, steps the world with
 * run(), and checks positions, velocities, sleep state and what the Recorder heard. A body has to
 * get its transform before it joins a world. After each step, run() writes the native state back
 * only for bodies that are still in a world.
 */
package com.nornetor.box2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.physics.PhysicsJoint;
import com.nornetor.jmes.math.vec.VecF3D;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Circle;
import app.geom3d.Shape;
import app.physics.joint.BodyPair;
import app.physics.joint.ConstraintGroup;
import app.physics.joint.ConstraintListener;
import app.physics.joint.JointState;
import app.physics.joint.MotorJoint;
import app.physics.joint.MultiPointJoint;
import app.physics.joint.PhysicsWorld;
import app.physics.joint.SliderJoint;
import app.transform.ScaleRotateTransform;

/**
 * The Box2D physics as the game drives it: PhysicsManagerBox2DJNI makes the world, bodies and
 * joints, PhysicsWorld.onIntValue steps it, and a ConstraintListener hears the contacts. Needs the
 * native library on java.library.path (src/main/cpp/build.sh). It runs in Robolectric's sandbox,
 * like the game: a JVM can load the library into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsBox2DTest {
    /**
     * Passed to onIntValue once per step, so 30 steps pass 30 × 16 = 480 of these units.
     */
    private static final int STEP_MS = 16;

    /**
     * Runs before any test builds a manager, because native methods fail with UnsatisfiedLinkError
     * until their library is loaded.
     */
    @BeforeClass
    public static void loadLibrary() {
        // The same library app.scene2.PhysicsGameBase loads.
        System.loadLibrary("BobWPackage_Box2D_NativeAndroid");
        // ActorBase's tolerances for a world one unit wide.
        PhysicsBody.setSleepTolerances(0.25f, 1.5707964f);
    }

    /** The shapes of one body. */
    private static final class ShapeSet extends ConstraintGroup {
        /**
         * Holds the caller's array as given, so copy() and getConstraints() hand out that same
         * array.
         */
        private final Shape[] shapes;

        ShapeSet(Shape... shapes) {
            this.shapes = shapes;
        }

        @Override
        public Shape getConstraint(int index) {
            // The index is not checked: a value outside 0..length-1 throws
            // ArrayIndexOutOfBoundsException.
            return shapes[index];
        }

        @Override
        public int getConstraintCount() {
            return shapes.length;
        }

        @Override
        public BoundingBox getBounds() {
            // Each call returns a new, default BoundingBox that does not depend on the shapes.
            return new BoundingBox();
        }

        @Override
        public Shape[] getConstraints() {
            return shapes;
        }

        @Override
        public Object copy() {
            return new ShapeSet(shapes);
        }
    }

    /** Copies what each callback reports, since the contact objects are reused. */
    private static final class Recorder implements ConstraintListener {
        /**
         * Each pair is stored in the order the callback gave, A then B; the tests accept either
         * order.
         */
        final List<PhysicsBody[]> begun = new ArrayList<>();
        final List<PhysicsBody[]> ended = new ArrayList<>();
        int preSolves;
        /**
         * Starts at 0, so only a report with a positive total weight is kept.
         */
        float largestImpulse;
        int impulsePoints;
        /**
         * contact.setAnchor fills this vector, and the collision test reads it as the contact
         * normal.
         */
        final VecF3D normal = new VecF3D();
        PhysicsBody[] impulseBodies;

        @Override
        public void onPairAdded(BodyPair pair) {
            begun.add(new PhysicsBody[] {pair.getBodyA(), pair.getBodyB()});
        }

        @Override
        public void onPairRemoved(BodyPair pair) {
            ended.add(new PhysicsBody[] {pair.getBodyA(), pair.getBodyB()});
        }

        @Override
        public void onMotorAdded(MotorJoint contact) {
            preSolves++;
        }

        @Override
        public void onMultiPointAdded(MultiPointJoint contact) {
            float impulse = contact.getTotalWeight();
            // Strictly greater, so a tie keeps the earlier report, and the point count, normal and
            // bodies always come from one report.
            if (impulse > largestImpulse) {
                largestImpulse = impulse;
                impulsePoints = contact.getPointCount();
                contact.setAnchor(normal);
                impulseBodies = new PhysicsBody[] {contact.getBodyA(), contact.getBodyB()};
            }
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own manager and transform
     * map.
     */
    private final PhysicsManagerBox2DJNI manager = new PhysicsManagerBox2DJNI();
    /** Each body's transform, as a scene node keeps it: pushed once, then read after each step. */
    private final Map<PhysicsBody, ScaleRotateTransform> transforms = new IdentityHashMap<>();

    /** kind 0 is static, 1 dynamic. */
    private PhysicsBody body(int kind, Shape shape, float x, float y) {
        PhysicsBody body = manager.createBody(new JointState(new ShapeSet(shape), kind));
        ScaleRotateTransform at = new ScaleRotateTransform();
        at.setTranslation(x, y, 0);
        // Gives the body its start position before setWorld adds it to a world.
        body.resolveContacts(at);
        transforms.put(body, at);
        return body;
    }

    private float[] position(PhysicsBody body) {
        ScaleRotateTransform t = transforms.get(body);
        // Reads the x and y that run() last wrote into the transform, not the native body.
        return new float[] {t.getAxis(0), t.getAxis(1)};
    }

    /** PhysicsBodyBox2DJNI.getPosition reads the native linear velocity. */
    private static VecF3D velocity(PhysicsBody body) {
        VecF3D v = new VecF3D();
        body.getPosition(v);
        return v;
    }

    /** Steps the world; a body that moved updates its transform, as SceneNode.onStateChanged does. */
    private void run(PhysicsWorld world, int steps) {
        for (int i = 0; i < steps; i++) {
            world.onIntValue(STEP_MS);
            for (Map.Entry<PhysicsBody, ScaleRotateTransform> e : transforms.entrySet()) {
                // A body taken out with setWorld(null) is skipped, so its transform keeps its last
                // position.
                if (e.getKey().getWorld() != null) {
                    e.getKey().checkCollision(e.getValue());
                }
            }
        }
    }

    @Test
    public void bodyFallsAndComesToRestOnStaticBody() {
        PhysicsWorld world = manager.createWorld(new VecF3D(0, -10, 0));
        Recorder contacts = new Recorder();
        world.setListener(contacts);
        // The ground's top edge is y = 0, and the box's half-height is 0.5, so a resting box has
        // its centre at y = 0.5.
        PhysicsBody ground = body(0, new BoundingBox2(-10, -1, 10, 0), 0, 0);
        PhysicsBody box = body(1, new BoundingBox2(-0.5f, -0.5f, 0.5f, 0.5f), 0, 5);
        ground.setWorld(world);
        box.setWorld(world);

        // If a step is 16 ms, 30 steps are 0.48 s: the box falls ½·10·0.48² ≈ 1.15 to y ≈ 3.85 and
        // moves at about 4.8 downwards.
        run(world, 30);
        assertTrue("falls", position(box)[1] < 4.0f);
        assertTrue("moves down", velocity(box).y < -3.0f);
        // Only the dynamic box counts, since the static ground is never counted as awake.
        assertEquals(1, world.getAwakeCount());

        run(world, 300);
        float[] at = position(box);
        assertEquals("rests on the ground's top", 0.5f, at[1], 0.05f);
        assertEquals(0f, at[0], 0.05f);
        assertEquals(0f, velocity(box).y, 0.05f);
        // The box sleeps once its motion stays under the tolerances set in loadLibrary.
        assertFalse("the game counts it at rest", box.isActive());
        assertEquals(0, world.getAwakeCount());
        assertFalse(contacts.begun.isEmpty());
        PhysicsBody[] pair = contacts.begun.get(0);
        assertTrue((pair[0] == ground && pair[1] == box) || (pair[0] == box && pair[1] == ground));
        assertTrue(contacts.largestImpulse > 0f);

        // Both bodies leave the world, in reverse order of joining, before it is destroyed.
        box.setWorld(null);
        ground.setWorld(null);
        world.destroy();
    }

    @Test
    public void collidingBodiesAreReportedWithAnImpulse() {
        // With zero gravity, only the velocities set below move the bodies.
        PhysicsWorld world = manager.createWorld(new VecF3D(0, 0, 0));
        Recorder contacts = new Recorder();
        world.setListener(contacts);
        // The gap between the circle's edge at -2.5 and the box's edge at 2.5 is 5. They close at
        // 20 per second, so at 16 ms a step they touch after about 16 steps. After 10 steps a gap
        // of 1.8 remains.
        PhysicsBody left = body(1, new Circle(0, 0, 0.5f), -3, 0);
        PhysicsBody right = body(1, new BoundingBox2(-0.5f, -0.5f, 0.5f, 0.5f), 3, 0);
        left.setWorld(world);
        right.setWorld(world);
        // setPosition hands the vector to the native setLinearVelocity.
        left.setPosition(new VecF3D(10, 0, 0));
        right.setPosition(new VecF3D(-10, 0, 0));

        run(world, 10);
        assertTrue("not yet touching", contacts.begun.isEmpty());
        run(world, 40);

        // Exactly one begin event over all 50 steps: the bodies stay in contact and do not bounce
        // apart and meet again.
        assertEquals(1, contacts.begun.size());
        PhysicsBody[] pair = contacts.begun.get(0);
        assertTrue((pair[0] == left && pair[1] == right) || (pair[0] == right && pair[1] == left));
        assertTrue(contacts.preSolves > 0);
        assertNotNull(contacts.impulseBodies);
        // The impulse report names the bodies in the same order as the begin event.
        assertSame(pair[0], contacts.impulseBodies[0]);
        assertSame(pair[1], contacts.impulseBodies[1]);
        assertTrue("an impulse: " + contacts.largestImpulse, contacts.largestImpulse > 1f);
        assertTrue(contacts.impulsePoints >= 1);
        // The sign depends on which body is A, so only the size is checked.
        assertEquals("the normal lies along x", 1f, Math.abs(contacts.normal.x), 0.01f);
        // Both started at speed 10, so each was slowed by more than half.
        assertTrue("both were stopped", velocity(left).x < 5f && velocity(right).x > -5f);
        assertTrue("and did not pass through", position(left)[0] < position(right)[0]);

        world.destroy();
    }

    @Test
    public void revoluteJointKeepsBodiesTogether() {
        PhysicsWorld world = manager.createWorld(new VecF3D(0, -10, 0));
        // The pivot's centre is (0, 10), and the bob starts level with it two units to the right.
        PhysicsBody pivot = body(0, new Circle(0, 0, 0.1f), 0, 10);
        PhysicsBody bob = body(1, new BoundingBox2(-0.25f, -0.25f, 0.25f, 0.25f), 2, 10);
        PhysicsJoint joint = manager.createConstraint(1);
        // createConstraint(1) gives a joint that also implements SliderJoint, which sets anchors
        // and reads the angle.
        SliderJoint hinge = (SliderJoint) joint;
        joint.setBody(0, pivot);
        joint.setBody(1, bob);
        // Anchors in each body's own frame: the pivot's centre, two units left of the bob.
        hinge.setAnchors(new VecF3D(0, 0, 0), new VecF3D(-2, 0, 0));
        pivot.setWorld(world);
        bob.setWorld(world);
        // The joint entered the world when its bodies did, with no call of its own.
        assertSame("joins the world with its bodies", world, joint.getWorld());

        float lowest = 10f;
        float turned = 0f;
        for (int i = 0; i < 120; i++) {
            run(world, 1);
            float[] at = position(bob);
            float dx = at[0];
            float dy = at[1] - 10f;
            // Checked after every single step, so a one-step stretch of the hinge would fail the
            // test.
            assertEquals("stays two units from the pivot", 2f, (float) Math.sqrt(dx * dx + dy * dy), 0.05f);
            lowest = Math.min(lowest, at[1]);
            // getPosition is read here as the joint angle; its largest size over the swing must go
            // past 1.
            turned = Math.max(turned, Math.abs(hinge.getPosition()));
        }
        assertTrue("swings down", lowest < 8.5f);
        assertTrue("the joint angle follows", turned > 1f);

        // Leaving the world takes the joint out too; the bob then falls freely.
        pivot.setWorld(null);
        // Removing just one body takes the joint out of the world.
        assertEquals(null, joint.getWorld());
        float before = position(bob)[1];
        run(world, 30);
        // The bob stays in the world and now falls freely, more than 1 unit in 30 steps.
        assertTrue(position(bob)[1] < before - 1f);

        world.destroy();
    }
}
