/*
 * Describes one ad unit by id, optional name, type and sample rate. parseConfigs builds default
 * configs from an IntPairSet.
 */
package ads.placement;

import ads.collections.IntPairSet;

public class AdUnitConfig {
    private final int id;
    private String name;
    private int type;
    private float sampleRate;

    public AdUnitConfig(int id, int type, float sampleRate) {
        this(id, null, type, sampleRate);
    }

    public AdUnitConfig(int id, String name, int type, float sampleRate) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.sampleRate = sampleRate;
    }

    /**
     * Null or empty data gives null rather than an empty array. Each block's first value becomes
     * an id with type 3 and sample rate 0.25.
     */
    public static AdUnitConfig[] parseConfigs(IntPairSet data) {
        AdUnitConfig[] list = null;
        int size;
        if (data == null) {
            size = 0;
        } else {
            size = data.getBlockCount();
        }

        if (size == 0) {
            list = null;
        } else {
            list = new AdUnitConfig[size];
            for (int i = 0; i < size; i++) {
                list[i] = new AdUnitConfig(data.firstAt(i), 3, 0.25F);
            }
        }

        return list;
    }

    public final int getType() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    public final int getId() {
        return this.id;
    }

    public final float getSampleRate() {
        return this.sampleRate;
    }

}
