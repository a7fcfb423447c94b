package app.scenes;

import ads.request.MapLoaderBase;
import ads.util.ObjectBlockList;
import app.level2.LevelData;
import app.level3.FpLevelBase;
import app.level3.QualifierLevel;
import app.property.PropertyBag;
import app.resource.ResourceBank;

/**
 * The game's level loader (type 18): reads 'fp_level' files into QualifierLevels, whose scores
 * are written as poker hands, against the map loader set as context and its 2D shape store.
 */
public class SceneFactory extends FpLevelBase
{
    /**
     * Levels are read at the documented one-metre scale of 1.0 until their 'oneMetre' attribute
     * says otherwise.
     */
    private static final float METRE_SCALE = 1.0f;

    /**
     * Bit 1: a shape missing from the store is looked up again under its alias, the names the game
     * maps onto its own shapes.
     */
    private static final int FLAGS = 1;

    public SceneFactory(ResourceBank bank)
    {
        super(bank);
    }

    @Override
    protected LevelData newLevelData(ObjectBlockList extraElements, ObjectBlockList entities,
            PropertyBag attributes)
    {
        return new QualifierLevel((MapLoaderBase) getContext(), getLevel(), false, extraElements, entities,
                attributes, METRE_SCALE, FLAGS);
    }

    @Override
    protected LevelData newLevelData(boolean headerOnly)
    {
        return new QualifierLevel((MapLoaderBase) getContext(), getLevel(), headerOnly, null, null, null,
                METRE_SCALE, FLAGS);
    }
}
