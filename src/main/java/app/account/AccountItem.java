/*
 * Holds a picture and two labels for one account row. release hands the item back to its
 * AccountGroup, which destroys it and frees the picture if one is present.
 */
package app.account;

import ads.item.RasterImage;
import ads.sort.Disposable;
import ads.sort.Releasable;

public class AccountItem implements Disposable, Releasable {

    public RasterImage picture;
    public String label;

    public String secondaryLabel;
    private final AccountGroup owner;

    public AccountItem(AccountGroup owner) {
        this.owner = owner;
    }

    @Override
    public void release() {
        owner.disposeItem(this);
    }

    @Override
    public void destroy() {
        if (picture != null) {
            picture.destroy();
        }
    }
}
