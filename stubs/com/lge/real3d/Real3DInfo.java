package com.lge.real3d;

/**
 * Stand-in for LG's Real3D SDK class (com.lge.real3d.Real3DInfo), which no package registry
 * serves: the 3-D format of a surface (on or off, the image layout and its order).
 */
public class Real3DInfo {

    public final boolean enabled;
    public final int type;
    public final int order;

    public Real3DInfo(boolean enabled, int type, int order) {
        this.enabled = enabled;
        this.type = type;
        this.order = order;
    }
}
