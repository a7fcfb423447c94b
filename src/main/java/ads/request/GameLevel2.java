/*
 * Base record for one level: an id held as its type, the owning LevelGroup, a title string table,
 * a base value, an int array of values, a count, a grade and a PropertyBag of settings. Subclasses
 * add behaviour through protected hooks such as setDefaults, initProperties, onInit,
 * createChildList and the three draw steps of createImage. Progress is kept through the Record
 * methods, which write and read back only the grade, and through mergeFrom, which never lowers it.
 * A grade of -1 means none was reached.
 */
package ads.request;

import ads.collections.IntPairSet;
import ads.collections.PairList;
import ads.render.BitFlags;
import ads.sort.Copyable;
import ads.util.ArrayOps;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.format.FormatPart;
import app.property.PropertyBag;
import app.resid.HasId;
import app.scene5.SceneNode;
import app.serial.Record;
import app.serial.RecordIO;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import log.Log;

public abstract class GameLevel2 extends BitFlags implements HasId, Record, Copyable {

    private int type;
    private LevelGroup owner;
    private final FormatPart stringTable;
    private int baseValue;
    private int[] values;
    private int count;
    private int grade;
    private final PropertyBag properties;

    /**
     * The property bag must exist before setDefaults runs. Because setDefaults is overridable and
     * is called from here, an override runs before the subclass's own fields are initialised and
     * may only use the bag it is given.
     */
    public GameLevel2(int type, FormatPart stringTable) {
        this.count = 0;
        this.grade = -1;
        this.properties = new PropertyBag(12);
        setType(type);
        this.stringTable = stringTable;
        setBaseValue(0);
        setDefaults(this.properties);
    }

    /**
     * The owner is left null here; LevelGroup's copy constructor relinks cloned levels to the new
     * group.
     */
    public GameLevel2(GameLevel2 other) {
        super(other);
        this.count = 0;
        this.grade = -1;
        this.properties = new PropertyBag(12);
        this.type = other.type;
        this.stringTable = other.stringTable;
        this.baseValue = other.baseValue;
        this.values = (int[]) ArrayOps.deepCopy(other.values);
        this.count = other.count;
        this.grade = other.grade;
        this.properties.copyFrom(other.properties);
    }

    /**
     * Adds up getCount of every level except those with flag 32 set; a null entry throws.
     */
    public static int sumCounts(GameLevel2[] levels) {
        int sum = 0;
        for (int i = 0; i < levels.length; i++) {
            GameLevel2 level = levels[i];
            if (!level.containsAny(32)) {
                sum += level.getCount();
            }
        }
        return sum;
    }

    /**
     * Walks backwards so that removing an entry does not shift the indices still to be visited;
     * nodes without flag 131072 are dropped.
     */
    protected static void removeUnmarked(ObjectBlockList nodes) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            SceneNode node = (SceneNode) nodes.get(i);
            if (!node.containsAny(131072)) {
                nodes.removeAt2(i);
            }
        }
    }

    /**
     * Stored under the "tutorials" property with ',' as separator, the same separator getTutorials
     * uses.
     */
    public void setTutorials(String[] tutorials) {
        getProperties().setStringArray("tutorials", tutorials, ',');
    }

    protected void setGrade(int grade) {
        this.grade = grade;
    }

    protected void initProperties(PropertyBag props, GameLevel loader) {
        // Default — subclasses override
    }

    protected ObjectBlockList createChildList(GameLevel loader) {
        return null;
    }

    /**
     * Throws when no values are set, since the array is then null.
     */
    public final int getValue(int index) {
        return this.values[index];
    }

    protected final int[] getValues() {
        return this.values;
    }

    protected final GameScreenBase getRegistry() {
        return GameScreenBase.getInstance();
    }

    public final int getBaseValue() {
        return this.baseValue;
    }

    public final LevelGroup getOwner() {
        return this.owner;
    }

    public final String getTitle() {
        return this.stringTable.valueAt(0);
    }

    public int getCount() {
        return this.count;
    }

    public final int getValueCount() {
        return this.values == null ? 0 : this.values.length;
    }

    public final String[] getTutorials() {
        return getProperties().getStringArray("tutorials", ',');
    }

    /**
     * Starts from a new set built with 32 and 32, then runs drawBase, drawOverlay and drawDetail
     * in that order. The hooks are empty here, so without overrides the set comes back as it was
     * built.
     */
    public final IntPairSet createImage(PairList pairs, Quota quota) {
        IntPairSet image = new IntPairSet(32, 32);
        drawBase(image, pairs, quota);
        drawOverlay(image, pairs, quota);
        drawDetail(image, pairs, quota);
        return image;
    }

    protected void drawBase(IntPairSet image, PairList pairs, Quota quota) {
    }

    protected void drawOverlay(IntPairSet image, PairList pairs, Quota quota) {
    }

    protected void drawDetail(IntPairSet image, PairList pairs, Quota quota) {
    }

    /**
     * Writes a record tagged 1 holding the grade, which readBody's version 1 branch reads back.
     */
    @Override
    public void writeBody(DataOutput out) throws IOException {
        RecordIO.writeLength(out, 1);
        out.writeInt(this.grade);
    }

    public final int getGrade() {
        return this.grade;
    }

    protected boolean hasExtraData() {
        return false;
    }

    @Override
    public void readBody(DataInput in, int version) throws IOException {
        // Only version 1 is read here. A stored grade is kept only when it is valid and higher
        // than the current one, so loading never lowers progress; an invalid one goes to
        // Log.failIllegalState.
        if (version == 1) {
            int grade = in.readInt();
            if (isValidGrade(grade)) {
                if (grade > this.grade) {
                    setGrade(grade);
                }
            } else {
                Log.failIllegalState("GameStructLevel", "readData", "Invalid result grade: " + grade);
            }
        }
    }

    protected void setDefaults(PropertyBag props) {
        // Default — subclasses override
    }

    public final boolean isLocked() {
        return containsAny(2);
    }

    public boolean hasGrade() {
        return this.grade != -1;
    }

    /**
     * Valid grades run from -1 to getCount() - 1; with a count of 3, grades -1, 0, 1 and 2 pass
     * and 3 fails.
     */
    protected boolean isValidGrade(int grade) {
        return grade == -1 || (grade >= 0 && grade < getCount());
    }

    public final boolean isSelectable() {
        return containsAny(8);
    }

    /**
     * Keeps the higher of the two grades: 1 and 2 give 2, and -1 loses to any reached grade.
     */
    public void mergeFrom(GameLevel2 other) {
        this.grade = Math.max(this.grade, other.grade);
    }

    public final PropertyBag getProperties() {
        return this.properties;
    }

    public void onInit(GameLevel loader) {
        // Default — subclasses override
    }

    public void setLocked(boolean locked) {
        if (locked) {
            set(2);
        } else {
            clear(2);
        }
    }

    /**
     * A null or empty list leaves values null, so getValueCount returns 0 and getValue throws.
     */
    public final GameLevel2 setValuesFromList(IntBlockList list) {
        int[] values;
        if (list == null || list.size() <= 0) {
            values = null;
        } else {
            values = new int[list.size()];
            list.copyTo(values);
        }
        return setValues(values);
    }

    public GameLevel2 setValues(int[] values) {
        this.values = values;
        return this;
    }

    public void setBaseValue(int baseValue) {
        this.baseValue = baseValue;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public final int getId() {
        return this.type;
    }

    void setOwner(LevelGroup owner) {
        this.owner = owner;
    }

    protected final void setCount(int count) {
        this.count = count;
    }

    public final void setTutorial(String tutorial) {
        setTutorials(tutorial == null ? null : new String[] { tutorial });
    }
}
