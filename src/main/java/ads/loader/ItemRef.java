/*
 * Holds a value plus an optional ScreenCommand handle. wrap builds a reference around a given
 * value with no handle, orNew returns the saved reference or a fresh empty one when it is null,
 * and copies carry the handle along.
 */
package ads.loader;

import ads.config.ScreenCommand;
import ads.sort.ValueHolder;

/**
 * Value holder with an optional screen command.
 */
public class ItemRef extends ValueHolder
{
    private ScreenCommand handle;

    public ItemRef()
    {
    }

    public ItemRef(ItemRef copy)
    {
        super(copy);
        // The copy points to the same handle object as the source.
        this.handle = copy.handle;
    }

    /** New reference holding the given value. */
    public static ItemRef wrap(Object import_)
    {
        ItemRef result = new ItemRef();
        result.value = import_;
        return result;
    }

    public static ItemRef orNew(ItemRef saved)
    {
        return saved == null ? new ItemRef() : saved;
    }

    // accessors

    public final ScreenCommand getHandle()
    {
        return handle;
    }

    // mutators

    public ItemRef setHandle(ScreenCommand handle)
    {
        this.handle = handle;
        // Returns this so calls can be chained.
        return this;
    }

    @Override
    public Object copy()
    {
        return new ItemRef(this);
    }
}
