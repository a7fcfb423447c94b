/*
 * Applies a keyframe track to a channel node by mapping an apply state to a frame id. The
 * constructor gives the evaluator a fresh MappedRange, wraps the evaluator in a new CurveSet, and
 * installs that set as the node's behaviour. apply may adjust the state, findState turns it into a
 * frame id through the pairs in stateMap, and that id selects the track from tracks, which the
 * node applies at index 0.
 */
package app.anim;

import ads.sort.Copyable;
import app.layout.ChannelNode;
import app.listeners.ApplyListener;
import app.listeners.ApplyTarget;
import app.resid.ResourceIds;
import app.scene5.SceneNode;
import log.Log;

public class AnimMapper implements ApplyListener, Copyable {
    private KeyframeTrack[] tracks;
    private int[] stateMap;
    private final SceneNode target;
    private ChannelNode node;
    private ChannelCurve evaluator;
    private MappedRange range;

    public AnimMapper(SceneNode target, ChannelNode node, ChannelCurve evaluator) {
        this.target = target;
        this.node = node;
        this.evaluator = evaluator;
        this.range = new MappedRange();
        this.evaluator.setRange(this.range);
        CurveSet curveSet = new CurveSet();
        curveSet.addCurve(evaluator);
        this.node.setBehavior(curveSet);
    }

    @Override
    public boolean canApply(ApplyTarget applyTarget, int i, int state) {
        return true;
    }

    @Override
    public void apply(ApplyTarget applyTarget, int i, int state) {
        app.gesture.SceneNode group;
        // attached targets are looked up with the high bit set
        if ((applyTarget instanceof SceneNode) && (group = ((SceneNode) applyTarget).getGroup()) != null && group.isSelected()) {
            state |= 0x80000000;
        }
        int findState = findState(applyTarget, state);
        KeyframeTrack keyframeTrack = (KeyframeTrack) ResourceIds.findInArray(this.tracks, findState);
        node.applyKeyframeAt(keyframeTrack, 0);
    }

    public int findState(ApplyTarget applyTarget, int state) {
        int[] map = this.stateMap;
        if (map == null) {
            // The same fixed id 589505315 is returned both when there is no map and when no pair
            // matches.
            return 589505315;
        }
        // pairs of (state, frame id)
        int index = 0;
        while (index < map.length) {
            // Only even slots are compared, so map {5, 100, 7, 200} with state 7 matches at index
            // 2 and returns 200.
            if (map[index] == state) {
                return map[index + 1];
            }
            index += 2;
        }
        return 589505315;
    }

    public SceneNode getTarget() {
        return this.target;
    }

    public void setTracks(KeyframeTrack[] tracks) {
        this.tracks = tracks;
    }

    public void setStateMap(int[] stateMap) {
        this.stateMap = stateMap;
    }

    @Override
    public Object copy() {
        Log.unimplemented("AnimMapperState", "createCopy");
        return null;
    }
}
