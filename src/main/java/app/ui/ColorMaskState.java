package app.ui;

import app.input.Pointer;

/**
 * Drag state of one pointer held by a DragController: the pointer, its last position, the world
 * and screen movement gathered since it was captured, and the time of its last move.
 */
class ColorMaskState
{
    Pointer pointer;
    float x;
    float y;
    float dx;
    float dy;
    float screenDx;
    float screenDy;
    long time;
}
