/*
 * Static helpers for typed access to any PropertyReader or PropertyWriter, plus key building and a
 * search over objects that carry properties. Each getter fetches the raw value and coerces it. A
 * boxed value of the right type is unwrapped, a matching primitive array yields its first element,
 * and a String is parsed. Anything else, including failed parses, returns the default. Setters box
 * the value and pass it to setProperty, which in PropertyBag goes through put.
 */
package app.property;

import ads.sort.ComparisonUtil;
import ads.util.ObjectBlockList;

public abstract class PropertyUtil {
    /**
     * Joins type name and key with a dot: key "size" and type "Sprite" give "Sprite.size". joinKey
     * below uses an underscore instead, giving "Sprite_size".
     */
    public static String qualify(String key, String typeName) {
        String name = typeName + "." + key;
        return name;
    }

    public static String joinKey(String typePrefix, String unqualifiedKey) {
        StringBuilder sb = new StringBuilder();
        sb.append(typePrefix);
        sb.append('_');
        sb.append(unqualifiedKey);
        return sb.toString();
    }

    /**
     * Appends, in list order, each object in objs that implements HasProperties and whose bag
     * holds a value equal to value under key, as judged by equalsNullSafe. Objects whose bag is
     * null are skipped. Only the first size() slots of the backing array are read.
     */
    public static void collectMatching(ObjectBlockList objs, String key, Object value,
            ObjectBlockList matches) {
        Object[] objList = objs.getData();
        int nObjs = objs.size();
        for (int i = 0; i < nObjs; ++i) {
            Object obj = objList[i];
            if (obj instanceof HasProperties) {
                PropertyBag pbObj = ((HasProperties) obj).getPropertyBag();
                if (pbObj != null) {
                    Object curVal = pbObj.get(key);
                    if (!ComparisonUtil.equalsNullSafe(curVal, value))
                        continue;

                    matches.add(obj);
                }
            }
        }
    }

    // Property reading
    public static boolean getBoolean(PropertyReader pb, String key) {
        return getBooleanOr(pb, key, false);
    }

    public static boolean getBooleanOr(PropertyReader pb, String key, boolean defVal) {
        Object val = pb.getProperty(key);
        // Only a Boolean counts. Unlike the numeric getters, the string "true" is not parsed and
        // gives defVal.
        return val instanceof Boolean ? ((Boolean) val).booleanValue() : defVal;
    }

    public static float getFloat(PropertyReader pb, String key) {
        return getFloatOr(pb, key, 0.0f);
    }

    public static float getFloatOr(PropertyReader pb, String key, float defVal) {
        Object val = pb.getProperty(key);
        if (val instanceof Float)
            return ((Float) val).floatValue();

        // An empty float[] throws ArrayIndexOutOfBoundsException rather than returning defVal.
        if (val instanceof float[])
            return ((float[]) val)[0];

        if (val instanceof String) {
            try {
                // Unparsable text such as "abc" falls through to defVal. Float.parseFloat trims
                // surrounding whitespace, so " 2.5" still parses.
                return Float.parseFloat((String) val);
            } catch (NumberFormatException ex) {
            }
        }

        return defVal;
    }

    public static int getInt(PropertyReader pb, String key) {
        return getIntOr(pb, key, 0);
    }

    public static int getIntOr(PropertyReader pb, String key, int defVal) {
        Object val = pb.getProperty(key);
        if (val instanceof Integer)
            return ((Integer) val).intValue();

        if (val instanceof int[])
            return ((int[]) val)[0];

        if (val instanceof String) {
            try {
                // Integer.parseInt does not trim and rejects fractions, so " 7" and "7.5" both
                // give defVal.
                return Integer.parseInt((String) val);
            } catch (NumberFormatException ex) {
            }
        }

        return defVal;
    }

    public static long getLong(PropertyReader pb, String key) {
        return getLongOr(pb, key, 0L);
    }

    public static long getLongOr(PropertyReader pb, String key, long defVal) {
        Object val = pb.getProperty(key);
        if (val instanceof Long)
            return ((Long) val).longValue();

        if (val instanceof long[])
            return ((long[]) val)[0];

        if (val instanceof String) {
            try {
                return Long.parseLong((String) val);
            } catch (NumberFormatException ex) {
            }
        }

        return defVal;
    }

    public static String getString(PropertyReader pb, String key) {
        return getStringOr(pb, key, null);
    }

    public static String getStringOr(PropertyReader pb, String key, String defVal) {
        Object val = pb.getProperty(key);
        // Non-String values, numbers included, give defVal.
        if (val instanceof String)
            return (String) val;

        return defVal;
    }

    // Property writing
    public static void setBoolean(PropertyWriter pb, String key, boolean value) {
        pb.setProperty(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public static void setFloat(PropertyWriter pb, String key, float value) {
        // Boxed as a Float so the first branch of getFloatOr finds it.
        Object val = new Float(value);
        pb.setProperty(key, val);
    }

    public static void setInt(PropertyWriter pb, String key, int value) {
        Object val = new Integer(value);
        pb.setProperty(key, val);
    }

    public static void setLong(PropertyWriter pb, String key, long value) {
        Object val = new Long(value);
        pb.setProperty(key, val);
    }

    public static void setString(PropertyWriter pb, String key, String value) {
        pb.setProperty(key, value);
    }
}
