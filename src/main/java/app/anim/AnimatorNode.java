/*
 * Holds a tracks array, a key map and a type code, and binds them to a scene node as an
 * AnimMapper. attach gets a copy of the tracks and passes it to attachWith, which needs keys to be
 * set before it calls createBinding. createBinding builds a curve whose class depends on the type
 * and has the node's owning layer create the linked AnimMapper. It then registers that mapper as
 * the channel node's animator and as a component of the scene node.
 */
package app.anim;

import ads.collections.PairHandlers;
import app.layout.ChannelNode;
import app.layout.SceneRenderer;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;

public abstract class AnimatorNode extends PairHandlers {
    private int[] keys;
    private int type;

    public AnimatorNode(int typeHash, int fromHash, int toHash, String memberName, int type, int[] keys) {
        super(typeHash, fromHash, toHash, memberName);
        this.type = type;
        setKeys(keys);
    }
    private AnimMapper createBinding(SceneNode node, ChannelNode owner, KeyframeTrack[] tracks, int[] keys, int mode) {
        ChannelCurve curve = CurveFactory.createCurve(mode);
        // The node's owner must be a SceneLayerBase, or this cast fails.
        AnimMapper effect = ((SceneLayerBase) node.getOwner()).createLinkedEffect(node, owner, curve);
        effect.setTracks(tracks);
        effect.setStateMap(keys);
        owner.setAnimator(effect);
        node.addComponent(effect);
        return effect;
    }
    public boolean attach(SceneNode node, ChannelNode channelNode) {
        KeyframeTrack[] result = getTracks();
        return result != null && attachWith(node, channelNode, result);
    }

    public boolean attachWith(SceneNode node, ChannelNode binder, KeyframeTrack[] tracks) {
        int[] result = getKeys();
        if (result == null) {
            return false;
        }
        createBinding(node, binder, tracks, result, this.type);
        return true;
    }

    public KeyframeTrack[] getTracks() {
        KeyframeTrack[] original = (KeyframeTrack[]) firstValue();
        if (original == null) {
            return null;
        }
        // This is a shallow copy: callers can change the returned array without touching the
        // stored one, but the tracks themselves are shared.
        KeyframeTrack[] copy = new KeyframeTrack[original.length];
        System.arraycopy(original, 0, copy, 0, original.length);
        return copy;
    }
    public SizedNode createNode(SceneRenderer renderer, int role, int key) {
        switch (key) {
            // Only keys 10 and 11 get an animation player from the renderer; any other key yields
            // null.
            case 10:
            case 11:
                return renderer.getAnimPlayer(role);
            default:
                return null;
        }
    }
    public final int getType() {
        return this.type;
    }

    public final int[] getKeys() {
        return this.keys;
    }

    protected void setKeys(int[] keys) {
        this.keys = keys;
    }
}
