/*
 * Base loader for level documents whose root tag is "fp_level" at format version 1.0; getLevel
 * returns the listener as a DecorFactory.
 */
package app.level3;

import app.effects.DecorFactory;
import app.level2.SettingsLevelDataLoader;
import app.resource.ResourceBank;

public abstract class FpLevelBase extends SettingsLevelDataLoader
{

    public FpLevelBase(ResourceBank resourcebank)
    {
        super(resourcebank);
        setRootTag("fp_level");
        setFormatVersion("1.0");
    }

    protected final DecorFactory getLevel()
    {
        return (DecorFactory)getListener();
    }
}
