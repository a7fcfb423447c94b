package app.effects;

import app.property.PropertyReader;
import app.property.PropertyWriter;
import app.scene5.BaseSprite;

/**
 * All three hooks are empty defaults; calling them without an override has no effect.
 */
public abstract class SaveableObject extends BaseSprite {
    public SaveableObject(String string) {
        super(string);
    }

    public SaveableObject(SaveableObject baseSprite) {
        super(baseSprite);
    }

    /**
     * Appends a suffix to the names this object refers to, as its owner's name gets it.
     *
     * @param name the suffix
     */
    public void appendName(String name) {
        // nada
    }

    /**
     * Write data to a given property container.
     *
     * @param writer target
     */
    public void writeState(PropertyWriter writer) {
        // nada
    }

    /**
     * Read data from a property container.
     *
     * @param reader source
     */
    public void readState(PropertyReader reader) {
        // nada
    }
}
