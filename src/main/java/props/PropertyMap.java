package props;

import java.util.Hashtable;

/**
 * String properties by key, such as the attributes of a level file. Booleans are stored as the
 * text "TRUE" or "FALSE".
 */
public class PropertyMap {
    private final Hashtable table;

    public PropertyMap(int capacity) {
        table = new Hashtable(capacity);
    }

    /**
     * The backing table, for code that reads or writes attributes in bulk.
     */
    public final Hashtable getTable() {
        return table;
    }

    public final int size() {
        return table.size();
    }

    /**
     * The value under key, or null.
     */
    public final String get(String key) {
        return (String) table.get(key);
    }

    /**
     * The value under key, or fallback when there is none.
     */
    public final String resolve(String key, String fallback) {
        String value = get(key);
        return value != null ? value : fallback;
    }

    /**
     * True when the value under key is "TRUE" in any case; a missing key gives false.
     */
    public final boolean getBoolean(String key) {
        return "TRUE".equalsIgnoreCase(get(key));
    }

    /**
     * Stores value under key; neither may be null.
     */
    public final void put(String key, String value) {
        table.put(key, value);
    }

    /**
     * Like put, but a null value removes the key.
     */
    public final void set(String key, String value) {
        if (value == null) {
            table.remove(key);
        } else {
            table.put(key, value);
        }
    }

    public final void remove(String key) {
        table.remove(key);
    }

    /**
     * Copies every entry of source into this map.
     */
    public final void putAll(PropertyMap source) {
        table.putAll(source.table);
    }

    /**
     * Copies the entries of source under the given keys; keys that source lacks are left as
     * they are here.
     */
    public final void copyFrom(PropertyMap source, String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            String value = source.get(keys[i]);
            if (value != null) {
                table.put(keys[i], value);
            }
        }
    }
}
