/*
 * A one-shot pick-up that credits a number of currency units to a store item when its timed
 * contact finishes. The currency id and unit count come from the fragment's material, defaulting
 * to IAC_DEFAULT and 1. onPreRender writes only the values that differ from these defaults, and
 * onInput overrides the fields with any values present. onFinished credits the matching store
 * item, then spawns the effect and updates the world.
 */
package app.effects;

import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.scene5.SceneNode;
import app.store.CountedStoreItem;
import app.store.PurchaseManager;

/**
 * Represents a collectable currency pick-up which is hosted by the scene.
 */
public class CurrencyPickup extends TimedSprite {
    private final PurchaseManager owner3;
    private String currencyId;
    private int currencyUnits;

    /**
     * A copy shares the same PurchaseManager, so crediting a copy credits the same store.
     */
    public CurrencyPickup(CurrencyPickup cloneableItem) {
        super(cloneableItem);
        this.owner3 = cloneableItem.owner3;
        currencyId = cloneableItem.currencyId;
        currencyUnits = cloneableItem.currencyUnits;
    }

    public CurrencyPickup(AbstractEntityFactoryScene pecb
            , int maxEmitters, int mode, DecorAttachment fragment
            , PurchaseManager owner3, SceneNode parent) {
        super(pecb, maxEmitters, mode, fragment, parent);
        this.owner3 = owner3;
        final PropertyReader props = fragment.getMaterial();
        // These defaults stay in force when the fragment has no material.
        String idx = "IAC_DEFAULT";
        int units = 1;
        if (props != null) {
            idx = PropertyUtil.getStringOr(props, "currencyID"
                    , "IAC_DEFAULT");
            units = PropertyUtil.getIntOr(props, "currencyNumUnits", 1);
        }
        setCurrencyId(idx);
        setCurrencyUnits(units);
    }

    @Override
    public void onPreRender(PropertyWriter writer) {
        super.onPreRender(writer);
        // Default values are left out of the output; for example, 1 unit is skipped but 5 units is
        // written as "5".
        if (!("IAC_DEFAULT".equals(currencyId))) {
            PropertyUtil.setString(writer, "currencyID", currencyId);
        }
        final int units = currencyUnits;
        if (units != 1) {
            PropertyUtil.setString(writer, "currencyNumUnits", Integer.toString(units));
        }
    }

    @Override
    public void onInput(PropertyReader reader) {
        super.onInput(reader);
        String value = PropertyUtil.getString(reader, "currencyID");
        if (value != null) {
            setCurrencyId(value);
        }
        value = PropertyUtil.getString(reader, "currencyNumUnits");
        if (value != null) {
            // A non-numeric unit string makes parseInt throw NumberFormatException.
            setCurrencyUnits(Integer.parseInt(value));
        }
    }

    /**
     * Perform whatever the final action is.
     */
    @Override
    protected void onFinished() {
        // With no owner no currency is credited, but the effect and world update below still run.
        if (owner3 != null) {
            // A store item found under this id that is not a CountedStoreItem throws
            // ClassCastException.
            CountedStoreItem currency = (CountedStoreItem) (owner3.getProducts().getItemByKey(currencyId));
            // An id with no matching store item credits nothing.
            if (currency != null) {
                currency.addUnits(owner3, currencyUnits);
            }
        }
        // The star effect 20012 is spawned at the pick-up after the currency update, sized by its
        // body as the other contact effects are.
        getSection().sweepQueryFull(this, null, getBody().getExtent(), 20012, 0, 1, null);
        getWorld2().moveToEntityRef(0, 2, false, null);
    }

    protected void setCurrencyId(String newId) {
        currencyId = newId;
    }

    @Override
    public Object copy() {
        return new CurrencyPickup(this);
    }

    protected void setCurrencyUnits(int newUnits) {
        currencyUnits = newUnits;
    }
}
