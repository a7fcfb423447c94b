package app.effects;

import com.nornetor.jmes.math.physics.PhysicsBody;

import ads.util.ObjectBlockList;
import app.scene5.SceneNode;

/**
 * Provides access to automatically managed sprites which are also constrained by scene physics.
 */
public class PhysicsSprite extends PhysicsActor {
    /**
     * Objects in contact on the front of the body.
     */
    private ObjectBlockList frontContacts = new ObjectBlockList(8, 8);
    /**
     * Objects in contact on the back of the body.
     */
    private ObjectBlockList backContacts = new ObjectBlockList(8, 8);
    /**
     * Previous state of body.
     */
    private boolean dirty;

    /**
     * Field initializers still run, so the copy starts with empty contact lists and dirty false.
     */
    public PhysicsSprite(PhysicsSprite other) {
        super(other);
    }

    public PhysicsSprite(AbstractEntityFactoryScene aecb
            , int maxEmitters, int vertexProps, DecorAttachment fragment
            , SceneNode parent) {
        super(aecb, maxEmitters, vertexProps, fragment, parent);
    }

    /**
     * Clears the contacts held by each listed sprite, not the list itself; null entries are
     * skipped.
     */
    public static void clearAllContacts(ObjectBlockList contacts) {
        final int size = contacts.size();
        int i = 0;
        PhysicsSprite ref;
        while (i < size) {
            ref = (PhysicsSprite) contacts.get(i++);
            if (ref != null) {
                ref.clearContacts();
            }
        }
    }

    /**
     * Called when this item's state changes.
     *
     * @param newState updated state
     */
    @Override
    protected void onStateChanged(int newState) {
        super.onStateChanged(newState);
        final PhysicsBody body = getBody();
        // Active only when a body exists and reports active.
        final boolean state = ((body != null) && (body.isActive()));
        BaseSpriteGroup group = (BaseSpriteGroup) getSection();
        if (group != null) {
            // The hook sees the old and new states on every call, even when they are equal; the
            // group is marked only on a change.
            onPhysicsStateChanged(group, dirty, state);
            if (state != dirty) {
                group.markDirty();
            }
        }
        // Updated even without a group, so the next call compares against the current state.
        dirty = state;
    }

    public boolean isPhysicsActive() {
        final PhysicsBody body = getBody();
        return ((body != null) && (body.isActive()));
    }

    protected void addFrontContact(PhysicsSprite contact) {
        frontContacts.add(contact);
    }

    protected void addBackContact(PhysicsSprite contact) {
        backContacts.add(contact);
    }

    /**
     * Position of other contact (if any).
     *
     * @param contact other contact
     * @return -1 if unknown, 1 if front, 0 if behind
     */
    public int getContactSide(PhysicsSprite contact) {
        // Front is checked first, so a contact in both lists reports 1.
        final int result;
        if (frontContacts.contains(contact)) {
            result = 1;
        } else if (backContacts.contains(contact)) {
            result = 0;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Default does nothing; subclasses override.
     */
    protected void onBodyContact(SceneBehavior behavior) {
        return;
    }

    protected void clearContacts() {
        frontContacts.clear();
        backContacts.clear();
    }

    /**
     * When the physics body has changed active state, this method is called.
     *
     * @param group    sprite group associated with the object
     * @param oldState previous state
     * @param newState new state
     */
    protected void onPhysicsStateChanged(ActorBase group, boolean oldState, boolean newState) {
        // Default does nothing; subclasses override.
        return;
    }
}
