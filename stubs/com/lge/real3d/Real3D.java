package com.lge.real3d;

import android.view.SurfaceHolder;

/**
 * Stand-in for LG's Real3D SDK class (com.lge.real3d.Real3D), which no package registry serves.
 * It stands for a device without a 3-D display: it keeps the surface and the 3-D format the game
 * asks for, and the surface goes on showing the plain 2-D image.
 */
public class Real3D {

    private final SurfaceHolder holder;
    private Real3DInfo info;

    public Real3D(SurfaceHolder holder) {
        this.holder = holder;
    }

    /** Records the requested 3-D format; without a 3-D display nothing changes on screen. */
    public boolean setReal3DInfo(Real3DInfo info) {
        this.info = info;
        return false;
    }
}
