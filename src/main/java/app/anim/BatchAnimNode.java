/*
 * Adds one animator node per (typeHash, fromHash) pair to a layer, and all of these nodes share
 * one tracks array.
 */
package app.anim;

import app.scene5.SceneLayerBase;

public class BatchAnimNode extends AnimatorNode {
    public BatchAnimNode(int typeHash, int fromHash,int toHash, String memberString, int type, KeyframeTrack[] tracks, int[] keys) {
        // The toHash and memberString arguments are not forwarded; -1 and null are passed in their
        // place.
        super(typeHash, fromHash,-1, null, type, keys);
        getHandler(0).setValue(tracks);
    }
    public static void attachAll(SceneLayerBase layer, int[] flags, int type, KeyframeTrack[] tracks, int[][] keyGroups) {
        int offset = 0;
        // Flags are read two at a time, so flags of length 4 make two nodes that use keyGroups[0]
        // and keyGroups[1]; an odd trailing entry is ignored.
        int count = flags.length / 2;
        for (int index = 0; index < count; index++) {
            layer.addLayerIfAbsent(new BatchAnimNode(flags[offset + 0], flags[offset + 1], -1, null, type, tracks, keyGroups[index]));
            offset += 2;
        }
    }


}
