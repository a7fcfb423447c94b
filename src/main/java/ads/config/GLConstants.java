package ads.config;

/**
 * Work queued for the current save page; BaseScene runs it on its next tick, after the page's own
 * tick.
 */
public interface GLConstants {
    void apply(SaveData page);
}
