package app.level2;

import ads.request.MapLoaderBase;
import ads.util.ObjectBlockList;
import app.property.PropertyBag;

/**
 * Level data of a map loader's level file: the XML level root whose context is the map loader
 * that reads it. The loader's LevelDataLoader creates the instances.
 */
public abstract class LevelData extends LevelDataXml {

    /**
     * @param parent the map loader whose type registry and detail level the level uses
     * @param headerOnly true to read only the root attributes of a file
     * @param extraElements extra elements, or null
     * @param entities scene entities, or null
     * @param attributes attributes copied into the level, or null
     */
    public LevelData(MapLoaderBase parent, boolean headerOnly, ObjectBlockList extraElements,
            ObjectBlockList entities, PropertyBag attributes) {
        super(parent, headerOnly, extraElements, entities, attributes);
    }
}
