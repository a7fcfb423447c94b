/*
 * Ordered, fixed-size set of levels for one code and index, with a title, strings, a label, a
 * subtitle, a focus index and a depth. Each level is linked back to the group as its owner, and
 * totalCount is summed once at construction. The record stores only the levels that report extra
 * data, each preceded by its id, and ends with a terminator int; readBody maps the ids back to
 * slots. Copies clone every level and relink the clones to the new group.
 */
package ads.request;

import ads.render.BitFlags;
import ads.render.FlagUtils;
import ads.sort.CloneUtil;
import ads.sort.Copyable;
import ads.sort.Sink;
import ads.sort.SinkUtil;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import app.format.FormatPart;
import app.resid.ResourceIds;
import app.serial.Record;
import app.serial.RecordIO;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LevelGroup extends BitFlags implements Record, Copyable {

    private final int code;
    private final String title;
    private final FormatPart strings;
    private final int width;
    private final int totalCount;
    private final GameLevel2[] levels;
    private String label;
    private String subtitle;
    private int focusIndex;
    private int cachedIndex;
    private int depth;

    public LevelGroup(int code, int width, String title, FormatPart strings, GameLevel2[] levels) {
        this.cachedIndex = -1;
        this.focusIndex = -1;
        this.code = code;
        this.width = width;
        this.title = title;
        this.strings = strings;
        this.levels = levels;
        linkLevels(levels, this);
        // Computed once, so later count changes in the levels are not reflected.
        this.totalCount = GameLevel2.sumCounts(levels);
    }

    /**
     * Levels are cloned item by item and relinked to this group; the cached index starts again at
     * -1 so it is recomputed.
     */
    public LevelGroup(LevelGroup other) {
        this.cachedIndex = -1;
        this.focusIndex = -1;
        this.code = other.code;
        this.width = other.width;
        this.title = other.title;
        this.strings = other.strings;
        this.levels = (GameLevel2[]) CloneUtil.cloneAllItems(other.levels, new GameLevel2[other.levels.length]);
        linkLevels(this.levels, this);
        this.totalCount = other.totalCount;
        this.label = other.label;
        this.subtitle = other.subtitle;
        this.focusIndex = other.focusIndex;
    }

    protected static void linkLevels(GameLevel2[] levels, LevelGroup owner) {
        for (int i = 0; i < levels.length; i++) {
            levels[i].setOwner(owner);
        }
    }

    /**
     * Clears flag 1 on every level.
     */
    void resetLevels() {
        for (int i = 0; i < this.levels.length; i++) {
            this.levels[i].clear(1);
        }
    }

    /**
     * Delegates to FlagUtils.countMatching with mask and value over the full level range.
     */
    public final int searchLevels(int mask, int value, ObjectBlockList output) {
        return FlagUtils.countMatching(this.levels, mask, value, 0, this.levels.length, null);
    }

    /**
     * The group's code, the game mode it belongs to.
     */
    public final int getCode() {
        return this.code;
    }

    public final int getDepth() {
        return this.depth;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getLabel() {
        return this.label;
    }

    public final GameLevel2 getLevel(int index) {
        return this.levels[index];
    }

    public final int getFocusIndex() {
        return this.focusIndex;
    }

    public final int indexOfLevel(int levelId) {
        return ResourceIds.indexOfIdFrom(this.levels, levelId, 0);
    }

    /**
     * The group's index among the level sets of its game mode.
     */
    public final int getWidth() {
        return this.width;
    }

    public final String getText() {
        return this.strings.valueAt(0);
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final int getLevelCount() {
        return this.levels.length;
    }

    /**
     * Computed on first call and cached, with -1 marking a value not yet computed.
     */
    public final int getIndex() {
        if (this.cachedIndex == -1) {
            this.cachedIndex = searchLevels(32, 2, null);
        }
        return this.cachedIndex;
    }

    /**
     * True once every level of the group has a grade, that is, was completed.
     */
    public final boolean isCompleted() {
        // An empty group counts as completed.
        for (int i = 0; i < this.levels.length; i++) {
            if (!this.levels[i].hasGrade()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws on a group with no levels.
     */
    public boolean isFirstLocked() {
        return getLevel(0).isLocked();
    }

    /**
     * Pairs levels by index up to the shorter group; extra levels on either side are untouched.
     */
    public void mergeLevels(LevelGroup other) {
        int count = Math.min(this.levels.length, other.levels.length);
        for (int i = 0; i < count; i++) {
            this.levels[i].mergeFrom(other.levels[i]);
        }
    }

    /**
     * Record tagged 0: for each level with extra data, its id followed by its own record, then
     * 589505315 to end the list. In the base class no level has extra data, while a GradedLevel
     * has it once a best score is set.
     */
    @Override // app.serial.Record
    public void writeBody(DataOutput out) throws IOException {
        RecordIO.writeLength(out, 0);
        for (int i = 0; i < this.levels.length; i++) {
            GameLevel2 level = this.levels[i];
            if (level.hasExtraData()) {
                out.writeInt(level.getId());
                RecordIO.writeAll(level, out);
            }
        }
        out.writeInt(589505315);
    }

    /**
     * After the move, every level between the two indices, both included, gets a fresh id from
     * LevelSetManager, using the z and y parts of the id now at index 0. Moving index 5 to 2
     * refreshes indices 2 to 5 (start 2, count 4).
     */
    public void moveLevel(int oldIndex, int newIndex) {
        ArrayOps.moveElement(this.levels, oldIndex, newIndex);
        GridIndexer indexer = LevelSetManager.getLevelSetFactory();
        int id = this.levels[0].getId();
        int groupId = indexer.getZ(id);
        int subId = indexer.getY(id);
        int start = Math.min(oldIndex, newIndex);
        int count = (Math.max(oldIndex, newIndex) - start) + 1;
        LevelSetManager.fillLevelIds(groupId, subId, this.levels, start, count);
    }

    public final void visitLevels(Sink visitor, int toIndex, int fromIndex) {
        SinkUtil.offerRange(this.levels, toIndex, fromIndex, visitor);
    }

    @Override // app.serial.Record
    public void readBody(DataInput in, int version) throws IOException {
        // Reads id and record pairs until it meets the terminator that writeBody appends; other
        // versions read nothing.
        if (version == 0) {
            GridIndexer indexer = LevelSetManager.getLevelSetFactory();
            while (true) {
                int levelId = in.readInt();
                if (levelId != 589505315) {
                    // The x component of the id picks the level slot; ids whose slot lies outside
                    // this group are read into a copy of level 0 and dropped.
                    int index = indexer.getX(levelId);
                    if (index >= 0 && index < this.levels.length) {
                        RecordIO.readAll(this.levels[index], in);
                    } else {
                        RecordIO.readAll((GameLevel2) this.levels[0].copy(), in);
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Passes 0 and the cached getIndex value as the range bounds.
     */
    public final void visitAll(Sink visitor) {
        visitLevels(visitor, 0, getIndex());
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override // ads.sort.Copyable
    public Object copy() {
        return new LevelGroup(this);
    }
}
