package app.account;

import app.pool.PooledItem;

/**
 * A pooled holder for a social view and one of its users.
 */
public class ScreenState extends PooledItem {

    public AbstractSocialView screen;

    public AccountProfile user;

    @Override
    public void reset() {
        // Clearing both references keeps a pooled instance from holding a view or user after
        // reuse.
        super.reset();
        screen = null;
        user = null;
    }

}
