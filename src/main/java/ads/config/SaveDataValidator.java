package ads.config;

/**
 * Decides whether an item may be used with a save page (allowLoad) and applies its use to the page
 * (allowSave), as store products and game commands do.
 */
public abstract class SaveDataValidator {
    /**
     * @return true if the page allows the item
     */
    public abstract boolean allowLoad(SaveData page);

    /**
     * Applies the item to the page.
     *
     * @return true if it was applied
     */
    public abstract boolean allowSave(SaveData page);
}
