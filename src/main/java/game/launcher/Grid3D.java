package game.launcher;

import ads.request.Measurable;

/**
 * Path references of an entity type, read by the bodies of that type: the path walked while
 * idle (index), after a collision (altIndex), and the moves BlockTypes.launchBest picks from
 * (primaryIndex in mode 1, else secondaryIndex, then tertiaryIndex). -1 means none.
 */
public class Grid3D implements Measurable {
    public int index = -1;
    public int altIndex = -1;
    public int primaryIndex = -1;
    public int secondaryIndex = -1;
    public int tertiaryIndex = -1;

    public Grid3D(int index, int altIndex, int primaryIndex, int secondaryIndex, int tertiaryIndex) {
        this.index = index;
        this.altIndex = altIndex;
        this.primaryIndex = primaryIndex;
        this.secondaryIndex = secondaryIndex;
        this.tertiaryIndex = tertiaryIndex;
    }
}
