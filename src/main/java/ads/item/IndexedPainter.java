/*
 * Contract for objects that draw rectangles from a counted set of frames chosen by index.
 */
package ads.item;

public interface IndexedPainter
{
    int getCount();

    int getCurrentFrame();

    void setIndex(int ind);

    void drawRect(int ind, int anchor, float sx, float sy, float w, float h, float tu, float tv);
}
