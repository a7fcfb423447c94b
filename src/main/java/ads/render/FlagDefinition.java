package ads.render;

import app.resid.Named;

/**
 * Description of a set of named flag bit values.
 */
public class FlagDefinition implements Named
{
    private String name;
    private String[] names;
    private int[] values;

    /**
     * names and values are stored as given, not copied; names[i] labels values[i], the pairing
     * FlagUtils.parseFlagValues expects.
     */
    public FlagDefinition(String name, String[] names, int[] values)
    {
        setName(name);
        this.names = names;
        this.values = values;
    }

    /**
     * Get the names.
     *
     * @return Value of names.
     */
    public String[] getNames()
    {
        return names;
    }

    /**
     * Get the values.
     *
     * @return Value of values.
     */
    public int[] getValues()
    {
        return values;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public final String getName()
    {
        return name;
    }
}
