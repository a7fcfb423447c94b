/*
 * Flag bit operations addressed by word offset; WordFlags applies them per array word.
 */
package ads.render;

public interface BitOps
{
    void setAt(int offset, int mask);

    void clearAt(int offset, int mask);

    boolean testAt(int offset, int mask, int action);
}
