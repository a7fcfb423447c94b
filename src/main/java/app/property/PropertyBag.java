/*
 * Keeps named property values in a Hashtable and counts changes in a version number. Typed setters
 * go through PropertyUtil to setProperty and so to put, which skips a write equal to the stored
 * value and otherwise raises the version. String and int arrays are stored as one joined string
 * and split again when read. The bag can be copied, serialized through TableCodec, or filled from
 * a separate defaults table that subclasses populate in onDefaultsCreated.
 */
package app.property;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import ads.render.FlagUtils;
import ads.sort.ComparisonUtil;
import ads.sort.Copyable;
import ads.sort.HashtableUtil;
import ads.sort.ValueUtil;
import app.serial.TableCodec;
import strutil.TextUtils;

public class PropertyBag implements PropertyWriter, PropertyReader, Copyable {
    // CopyableFuncs
    @Override
    public Object copy() {
        return new PropertyBag(this);
    }

    // Contents
    private int version;
    private final Hashtable values;
    /**
     * Initial capacity of both the values table and any defaults table.
     */
    private final int capacity;
    /**
     * Stays null until createDefaults runs. applyDefaults enumerates this table, so createDefaults
     * must come first.
     */
    private Hashtable defaults;

    // Construction/destruction
    public PropertyBag(int capacity) {
        this.capacity = capacity;
        this.values = new Hashtable(capacity);
        this.version = 0;
    }

    /**
     * Both tables are copied through HashtableUtil and the version is carried over, so the copy
     * starts at its source's version.
     */
    public PropertyBag(PropertyBag pbag) {
        this.capacity = pbag.capacity;
        this.values = HashtableUtil.copyHashtable(pbag.values);
        this.defaults = HashtableUtil.copyHashtable(pbag.defaults);
        this.version = pbag.version;
    }

    /**
     * Hook run right after createDefaults installs a new empty table, so a subclass can fill it.
     */
    protected void onDefaultsCreated(Hashtable defaults) {
    }

    // Property get/set
    public final boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void remove(String key)
    {
        // The version rises even when the key was absent.
        values.remove(key);
        incrementVersion();
    }

    public void put(String key, Object val)
    {
        Object curVal = values.get(key);
        // Storing the value already held changes nothing, so version counts only real changes.
        if (ComparisonUtil.equalsNullSafe(curVal, val))
            return;

        values.put(key, val);
        incrementVersion();
    }

    /**
     * Each entry goes through put, so the version rises once per key whose value actually changes.
     */
    protected void putAll(Hashtable values) {
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            put(key, values.get(key));
        }
    }

    public void setBoolean(String key, boolean val) {
        PropertyUtil.setBoolean(this, key, val);
    }

    public final void applyDefaults() {
        putAll(defaults);
    }

    public void setFloat(String key, float val) {
        PropertyUtil.setFloat(this, key, val);
    }

    /**
     * Writes into the stored float array in place. The version is not raised, and the key must
     * already hold a float[] long enough for idx.
     */
    public final void setFloatAt(String key, int idx, float val) {
        float[] arr = (float[]) values.get(key);
        arr[idx] = val;
    }

    public void setInt(String key, int val) {
        PropertyUtil.setInt(this, key, val);
    }

    public void setLong(String key, long val) {
        PropertyUtil.setLong(this, key, val);
    }

    public void setString(String key, String val) {
        PropertyUtil.setString(this, key, val);
    }

    public void setStringArray(String key, String[] val, char cSplitChar) {
        // A null array removes the key. Otherwise the elements are joined into one String, which
        // getStringArray splits again with the same character.
        if (val == null)
            remove(key);
        else
            put(key, TextUtils.joinWithChar(val, cSplitChar));
    }

    public void setIntArray(String key, int[] val, char cSplitChar) {
        if (val == null)
            remove(key);
        else
            put(key, TextUtils.joinInts(val, cSplitChar + ""));
    }

    public void readFrom(DataInput stream) throws IOException {
        // The stream is read into a fresh table and then merged. Keys absent from the stream keep
        // their values, and only changed keys raise the version.
        Hashtable values = new Hashtable(this.values.size());
        TableCodec.readTable(stream, values);
        putAll(values);
    }

    /**
     * Appends value to the joined list under key, creating a one-element list when the key holds
     * no String. With bUnique, an entry already present leaves the bag untouched and the method
     * returns false.
     */
    public boolean addString(String key, String value, char splitChar, boolean bUnique) {
        String[] arrStr = getStringArray(key, splitChar);
        boolean bChanged = false;

        if (!bUnique || (arrStr == null) || (TextUtils.indexOfInArray(arrStr, value) == -1)) {
            String[] newStr;
            if (arrStr == null) {
                newStr = new String[1];
            } else {
                newStr = new String[arrStr.length + 1];
                System.arraycopy(arrStr, 0, newStr, 0, arrStr.length);
            }
            newStr[newStr.length - 1] = value;
            setStringArray(key, newStr, splitChar);
            bChanged = true;
        }

        return bChanged;
    }

    public final boolean addUniqueString(String key, String value, char splitChar) {
        return addString(key, value, splitChar, true);
    }

    /**
     * Copies every entry of other as it is, with no type change. Keys that exist only in this bag
     * keep their values.
     */
    public void copyFrom(PropertyBag other) {
        for (Enumeration e = other.values.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            put(key, other.values.get(key));
        }
    }

    /**
     * Copies source entries whose key is not in arrExcept, where a null arrExcept excludes
     * nothing. Each source value is cast to String. If this bag already holds a non-String under
     * that key, the text is parsed by ValueUtil.parseToSameType to that value's type; for example,
     * "5" over an Integer.
     */
    public void copyExcept(PropertyBag pbSource, String[] arrExcept) {
        Hashtable prevValues = this.values;
        Hashtable copyValues = pbSource.values;

        Object val;
        String key;
        for (Enumeration e = copyValues.keys(); e.hasMoreElements();) {
            key = (String) e.nextElement();
            if ((arrExcept != null) && (TextUtils.indexOfInArray(arrExcept, key) != -1))
                continue;

            val = (String) copyValues.get(key);
            Object prev = prevValues.get(key);
            if (!(prev instanceof String) && (prev != null)) {
                val = ValueUtil.parseToSameType((String) val, prev);
            }

            put(key, val);
        }
    }

    public void copyAsStrings(PropertyBag pbSource) {
        for (Enumeration e = pbSource.values.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object val = pbSource.values.get(key);
            // Each value is replaced by its toString, so a later typed getter relies on
            // PropertyUtil parsing the text back.
            String strVal = val.toString();
            put(key, strVal);
        }
    }

    public void copyIfPresent(PropertyBag pbSource, String key) {
        Object val = pbSource.get(key);
        if (val != null)
            put(key, val);
    }

    /**
     * Replaces any earlier defaults table with a new empty one before the hook fills it.
     */
    protected final void createDefaults() {
        Hashtable defaults = new Hashtable(capacity);
        this.defaults = defaults;
        onDefaultsCreated(defaults);
    }

    @Override
    public final Object getProperty(String key) {
        return get(key);
    }

    public final Object get(String key) {
        return values.get(key);
    }

    public final boolean getBoolean(String key) {
        return PropertyUtil.getBoolean(this, key);
    }

    public final float getFloat(String key) {
        return PropertyUtil.getFloat(this, key);
    }

    public final float getFloatAt(String key, int index) {
        float[] arr = (float[]) values.get(key);
        return arr[index];
    }

    /**
     * Returns the live table itself. Edits made through it skip put and leave the version
     * unchanged.
     */
    public final Hashtable getValues() {
        return values;
    }

    public final int getInt(String key) {
        return PropertyUtil.getInt(this, key);
    }

    public final int getIntOr(String key, int defVal) {
        return PropertyUtil.getIntOr(this, key, defVal);
    }

    /**
     * A missing or unparsable key reads as 0, so then no flag counts as set.
     */
    public boolean isBitSet(String key, int flag) {
        int flags = getInt(key);
        return (FlagUtils.containsAny(flags, flag));
    }

    /**
     * A single Integer is returned whatever idx is. Any other value must be an int[] with idx in
     * range.
     */
    public final int getIntAt(String key, int idx) {
        Object obj = values.get(key);
        if (obj instanceof Integer)
            return ((Integer) obj).intValue();

        int[] arr = (int[]) obj;
        return arr[idx];
    }

    public final long getLong(String key) {
        return PropertyUtil.getLong(this, key);
    }

    public final long getLongOr(String key, long defVal) {
        return PropertyUtil.getLongOr(this, key, defVal);
    }

    public final int size() {
        return values.size();
    }

    @Override
    public final void setProperty(String key, Object obj) {
        put(key, obj);
    }

    public final String getString(String key) {
        return PropertyUtil.getString(this, key);
    }

    public final String getStringOr(String key, String defVal) {
        return PropertyUtil.getStringOr(this, key, defVal);
    }

    public String[] getStringArray(String key, char cSplitChar) {
        // getString returns only String values, so a key holding any other type gives null here.
        String strValue = getString(key);
        return strValue != null ? TextUtils.split(strValue, cSplitChar, false)
                : null;
    }

    public int[] getIntArray(String key, char cSplitChar) {
        String strValue = getString(key);
        return strValue != null ? TextUtils.parseIntArray(strValue, cSplitChar) : null;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Only the values table is written; defaults and version are not.
     */
    public void writeTo(DataOutput stream) throws IOException {
        TableCodec.writeTable(stream, values);
    }

    /**
     * The record form of a bag, for subclasses that implement Persistent: the same stream as
     * readFrom.
     */
    public void readState(DataInput in) throws IOException {
        readFrom(in);
    }

    /**
     * The record form of a bag: the same stream as writeTo.
     */
    public void writeState(DataOutput out) throws IOException {
        writeTo(out);
    }

    /**
     * A missing key reads as 0, so the first call stores 1.
     */
    public final void incrementInt(String key) {
        int val = getInt(key);
        setInt(key, val + 1);
    }

    public final void incrementVersion() {
        ++version;
    }
}
