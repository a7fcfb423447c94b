/*
 * Base for sprites that act once on contact. Its physics body is always created active, and when a
 * contact starts while flag 1024 is set, the sprite disables itself and then runs the subclass's
 * onFinished.
 */
package app.effects;

import app.physics.joint.BodyPair;
import app.physics.joint.JointState;
import app.scene5.SceneNode;

/**
 * Sprite that runs a final action once a contact takes place.
 */
public abstract class TimedSprite extends PhysicsActor {
    public TimedSprite(TimedSprite physicsSprite) {
        super(physicsSprite);
    }

    protected TimedSprite(AbstractEntityFactoryScene aecb
            , int maxEmitters, int vertexProps, DecorAttachment fragment
            , SceneNode parent) {
        super(aecb, maxEmitters, vertexProps, fragment, parent);
        setRange(0f);
        set(20971520);
    }

    @Override
    protected JointState createBodyDef(DecorAttachment def, ViewNode src) {
        JointState result = super.createBodyDef(def, src);
        // The active flag is forced on whatever the definition says, so the body takes part in
        // contacts from the start.
        result.active = true;
        return result;
    }

    /**
     * Indicate a contact took place.
     *
     * @param behavior behavior
     */
    @Override
    public void onContactStart(BodyPair behavior, PhysicsActor contact) {
        // Contacts are ignored while flag 1024 is clear, and disabling comes before onFinished
        // runs.
        if (containsAny(1024)) {
            setEnabled(false);
            onFinished();
        }
    }

    protected abstract void onFinished();
}
