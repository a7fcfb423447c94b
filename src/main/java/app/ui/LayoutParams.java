/*
 * Mutable holder for a pointer, a timestamp and six layout floats.
 */
package app.ui;

import app.input.Pointer;

class LayoutParams {
    public Pointer renderer;
    long timestamp;
    float offsetX;
    float offsetY;
    float width;
    float height;
    float marginX;
    float marginY;
}
