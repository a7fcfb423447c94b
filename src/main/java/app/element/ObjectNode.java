package app.element;

import app.scene5.SceneLayerBase;

/**
 * Plain scene element of type 414: it draws nothing itself and only carries its transform and
 * children.
 */
public class ObjectNode extends BaseElement
{
    public ObjectNode(SceneLayerBase layer, int typeId, int tag)
    {
        super(layer, typeId, tag);
    }

    public ObjectNode(ObjectNode source)
    {
        super(source);
    }

    @Override
    public Object copy()
    {
        return new ObjectNode(this);
    }
}
