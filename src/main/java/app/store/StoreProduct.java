/*
 * Describes a purchasable product: prices, providers, purchase state and unit counts. The state
 * indexes STATES (0 unpurchased, 1 purchasing, 2 purchased), and setting 2 also sets flag 128. The
 * state and the purchased and held counts persist two ways. One is property-bag entries keyed by
 * PRODUCT and the product name. The other is a binary stream of four ints whose first, written as
 * 1, is skipped on read. Each instance takes the next value of a static counter when constructed,
 * and isOwned accepts either state 2 or bit 256.
 */
package app.store;

import ads.config.SaveData;
import ads.config.SaveDataValidator;
import ads.util.ObjectBlockList;
import ads.view.Element;
import app.format.FormatPart;
import app.format.IntPart;
import app.property.PropertyBag;
import app.property.PropertyUtil;
import app.resid.StringTable;
import app.serial.Persistent;
import strutil.TextUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StoreProduct extends Element implements Persistent {
    /**
     * Incremented once per construction and passed to the superclass as this product's number.
     */
    private static int productCount;
    private static final String[] STATES;
    private final ObjectBlockList providers;
    private SaveDataValidator validator;
    private FormatPart basePrice;
    private FormatPart iacPrice;
    private FormatPart alternatePrice;
    private FormatPart discountPrice;
    private FormatPart ownedPrice;
    private int quantity;
    private String label;
    private int state;
    private int unitsPurchased;
    private int unitsHeld;
    private int cooldown;
    private String customName;

    static {
        STATES = new String[]{"UNPURCHASED", "PURCHASING", "PURCHASED"};
    }

    /**
     * A discount id equal to the value in the condition leaves discountPrice null; every other id
     * becomes an IntPart.
     */
    public StoreProduct(String name, StringTable currency, int basePriceId, int iacPriceId, int alternatePriceId, int discountPriceId, int flags) {
        this(name,
                new IntPart(currency, basePriceId),
                new IntPart(currency, iacPriceId),
                new IntPart(currency, alternatePriceId),
                discountPriceId != 589505315 ? new IntPart(currency, discountPriceId) : null,
                flags);
    }

    public StoreProduct(String name, FormatPart basePrice, FormatPart iacPrice, FormatPart alternatePrice, FormatPart discountPrice, int flags) {
        super(null, 1700, productCount++);
        this.providers = new ObjectBlockList(1, 2);
        // Defaults before any state is loaded: quantity 1, cooldown -1, state 0.
        this.quantity = 1;
        this.cooldown = -1;
        this.setName(name);
        this.basePrice = basePrice;
        this.iacPrice = iacPrice;
        this.alternatePrice = alternatePrice;
        this.discountPrice = discountPrice;
        this.setState(0);
        this.set(flags);
    }

    static int parseState(String string) {
        // Names not in STATES fall back to 0, i.e. UNPURCHASED.
        int n = TextUtils.indexOfInArray(STATES, string);
        if (n == -1) {
            return 0;
        }
        return n + 0;
    }

    static String stateName(int n) {
        // Only 0 to 2 are valid; any other state throws ArrayIndexOutOfBoundsException.
        return STATES[n + 0];
    }

    /**
     * Valid only while both counts are non-negative; 0 and 0 counts as valid.
     */
    public boolean isValid() {
        if (this.unitsPurchased < 0) {
            return false;
        }
        return this.unitsHeld >= 0;
    }

    public StoreProduct withValidator(SaveDataValidator saveDataValidator) {
        this.validator = saveDataValidator;
        return this;
    }

    public void setLabel(String string) {
        this.label = string;
    }

    public void setUnitsHeld(int n) {
        this.unitsHeld = n;
    }

    public void setQuantity(int n) {
        this.quantity = n;
    }

    public void setUnitsPurchased(int n) {
        this.unitsPurchased = n;
    }

    public final void setOwnedPrice(FormatPart formatPart) {
        this.ownedPrice = formatPart;
    }

    public final void setCustomName(String string) {
        this.customName = string;
    }

    /**
     * Moving to state 2 sets flag 128, and this method never clears it when the state changes
     * again.
     */
    public void setState(int n) {
        this.state = n;
        if (n == 2) {
            this.set(128);
        }
    }

    public void setCooldown(int n) {
        this.cooldown = n;
    }

    public void writeProductState(PropertyBag propertyBag) {
        String string = PropertyUtil.joinKey("PRODUCT", this.getProductName());
        // The state is stored by name, e.g. PURCHASED, which parseState maps back to its index.
        propertyBag.put(PropertyUtil.qualify("STATE", string), StoreProduct.stateName(this.state));
        propertyBag.setInt(PropertyUtil.qualify("NUM_UNITS_PURCHASED", string), this.unitsPurchased);
        propertyBag.setInt(PropertyUtil.qualify("NUM_UNITS_HELD", string), this.unitsHeld);
    }

    @Override
    public void readState(DataInput dataInput) throws IOException {
        // Discards the leading int that writeState writes as 1. The state then goes through
        // setState, so a stored 2 also sets flag 128.
        dataInput.readInt();
        this.setState(dataInput.readInt());
        this.unitsPurchased = dataInput.readInt();
        this.unitsHeld = dataInput.readInt();
    }

    public void addProvider(Provider provider) {
        this.providers.add(provider);
    }

    /**
     * Returns the first provider whose name equals the argument, or null when none does.
     */
    public Provider findProvider(String string) {
        int n = this.getProviderCount();
        int n2 = 0;
        while (n2 < n) {
            Provider provider = this.getProvider(n2);
            if (string.equals(provider.getName())) {
                return provider;
            }
            ++n2;
        }
        return null;
    }

    public final Provider getIacProvider() {
        return this.findProvider("IAC_DEFAULT");
    }

    public void loadProductState(PropertyBag propertyBag) {
        String string = PropertyUtil.joinKey("PRODUCT", this.getProductName());
        String string2 = propertyBag.getString(PropertyUtil.qualify("STATE", string));
        // A missing state key keeps the current state, and missing count keys keep the current
        // counts.
        if (string2 != null) {
            this.setState(StoreProduct.parseState(string2));
        }
        this.unitsPurchased = propertyBag.getIntOr(PropertyUtil.qualify("NUM_UNITS_PURCHASED", string), this.unitsPurchased);
        this.unitsHeld = propertyBag.getIntOr(PropertyUtil.qualify("NUM_UNITS_HELD", string), this.unitsHeld);
    }

    public final FormatPart getDiscountPrice() {
        return this.discountPrice;
    }

    public final SaveDataValidator getValidator() {
        return this.validator;
    }

    public final String getLabel() {
        return this.label;
    }

    public final FormatPart getIacPrice() {
        return this.iacPrice;
    }

    public final FormatPart getAlternatePrice(StringTable stringTable) {
        return this.alternatePrice;
    }

    public final int getProviderCount() {
        return this.providers.size();
    }

    public final int getUnitsHeld() {
        return this.unitsHeld;
    }

    public final int getQuantity() {
        return this.quantity;
    }

    public final int getUnitsPurchased() {
        return this.unitsPurchased;
    }

    public final Provider getProvider(int n) {
        return (Provider)this.providers.get(n);
    }

    public final FormatPart getOwnedPrice() {
        return this.ownedPrice;
    }

    public final String getProductName() {
        return this.getName();
    }

    public final String getDisplayName() {
        String string = this.customName;
        if (string != null) {
            return string;
        }
        return this.getProductName();
    }

    public final String getCustomName() {
        return this.customName;
    }

    public final int getState() {
        return this.state;
    }

    public final FormatPart getBasePrice() {
        return this.basePrice;
    }

    public final int getCooldown() {
        return this.cooldown;
    }

    @Override
    public void writeState(DataOutput dataOutput) throws IOException {
        // The leading 1 comes first and readState skips it, so the order of the four ints must
        // stay the same in both methods.
        dataOutput.writeInt(1);
        dataOutput.writeInt(this.state);
        dataOutput.writeInt(this.unitsPurchased);
        dataOutput.writeInt(this.unitsHeld);
    }

    /**
     * With no validator every save is accepted.
     */
    protected boolean passesValidator(SaveData saveData) {
        if (this.validator != null) {
            return this.validator.allowLoad(saveData);
        }
        return true;
    }

    public boolean isOwned() {
        // True for state 2 or for bit 256, so a product can count as owned without being in the
        // purchased state.
        return this.state == 2 || this.containsAny(256);
    }


    public final boolean isActive6() {
        if (this.containsAny(16))
            return true;

        return false;
    }
}
