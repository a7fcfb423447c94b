/*
 * Abstract layout that keeps no children of its own: lookups report none (index -1, count 0, null
 * node) and removal does nothing, while subclasses supply addNode, setValue and onValueChanged.
 * setValueFromTable turns an int into a float through the table's lineHeightFor before handing it
 * to setValue, and applyTo adds a node and then signals onValueChanged, in that order.
 */
package ads.loader;

import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import text.layout.TextLayout;
import ui.layout.AbstractLayout;

public abstract class FloatAnimator extends AbstractLayout
{
    private float value;

    // creation/allocation
    public FloatAnimator(SceneLayerBase layer, int kind, int prop)
    {
        super(layer, kind, prop);
    }

    @Override
    public void onReset()
    {
    }

    // requirements

    @Override
    public int indexOf(SceneNode node)
    {
        return -1;
    }

    @Override
    public void removeNode(SceneNode node)
    {
    }

    // standard layout nodes

    @Override
    public abstract void addNode(SceneNode node);

    @Override
    public int getCount()
    {
        return 0;
    }

    @Override
    public SceneNode getNode(int n)
    {
        return null;
    }

    public void setValueFromTable(int value, TextLayout table)
    {
        setValue(table.lineHeightFor(value));
    }

    // attributes

    public abstract void setValue(float value);

    public final float getValue()
    {
        return value;
    }

    // helper

    public void applyTo(SceneNode node)
    {
        addNode(node);
        onValueChanged();
    }

    public abstract void onValueChanged();
}
