package ads.trajectory;

import ads.config.AppEngine;
import ads.util.ObjectBlockList;
import app.format.IntPart;
import app.resid.ResourceIds;
import app.scene4.CollectCommand;
import app.scene4.RefillCommand;
import app.scene4.ToggleCommand;
import app.store.CountedStoreItem;
import app.store.PurchaseStoreItem;
import app.store.StoreCatalog;
import app.store.StoreItem;
import app.store.StoreProduct;

/**
 * The game's product catalog. Its store items are the native store, the default in-app currency
 * "IAC_DEFAULT" and rewarded videos; its products are the lives, the level skip, the unlocks
 * (level-set keys, skeleton keys, ad removal, stereo 3-D) and currency packs. Indexed product
 * keys end in "_<index>", e.g. "levelset_key_open_2".
 */
public abstract class StoreProducts extends StoreCatalog {
    /**
     * The currency pack that a rewarded video pays for; a "currency_" pack like the others.
     */
    public static final String videoCurrencyKey = joinKey("currency", "video");

    /**
     * Unlocks stay purchased; flag 16 marks a product sold only by the native store until a
     * currency provider attaches.
     */
    private static final int FLAGS_UNLOCK = 1024 | 16;
    /**
     * Consumables add units on every purchase.
     */
    private static final int FLAGS_CONSUMABLE = 32 | 16;
    /**
     * Currency packs are consumables whose units go to the store item named by their label.
     */
    private static final int FLAGS_CURRENCY = 2048 | 32 | 16;

    public StoreProducts(AppEngine engine, String prefix, int appType, ObjectBlockList productIds, int options) {
        super(engine, prefix, appType, productIds, options);
    }

    /**
     * For example "levelset_key_open" and 2 give "levelset_key_open_2".
     */
    public static String indexedKey(String prefix, int index) {
        return joinKey(prefix, Integer.toString(index));
    }

    /**
     * The index an indexed key ends in; Integer.MIN_VALUE when it has none.
     */
    public static int getIndex(String key) {
        return parseSuffix(key);
    }

    /**
     * Builds the products this catalog knows by name: the lives, the level skip, the skeleton
     * keys, ad removal and stereo 3-D. Other names give null.
     */
    @Override
    public StoreProduct createProduct(AppEngine engine, String productId) {
        if (productId.equals("lives_add")) {
            return newProduct(productId, "lv", FLAGS_CONSUMABLE).withValidator(new RefillCommand());
        } else if (productId.equals("lives_refill")) {
            return newProduct(productId, "lr", FLAGS_CONSUMABLE).withValidator(new CollectCommand());
        } else if (productId.equals("level_skip")) {
            return newProduct(productId, "ls", FLAGS_CONSUMABLE).withValidator(new ToggleCommand());
        } else if (productId.equals("skeleton_key_levelset")) {
            return newProduct(productId, "kl", FLAGS_UNLOCK);
        } else if (productId.equals("skeleton_key_master")) {
            return newProduct(productId, "km", FLAGS_UNLOCK);
        } else if (productId.equals("remove_adverts")) {
            return newProduct(productId, "ra", FLAGS_UNLOCK);
        } else if (productId.equals("stereoscopic_3d")) {
            return newProduct(productId, "s3", FLAGS_UNLOCK);
        }
        return null;
    }

    /**
     * The key that opens level set index, named with indexedKey.
     */
    protected StoreProduct createLevelSetItem(AppEngine engine, String prefix, int index) {
        return newProduct(indexedKey(prefix, index), "k" + index, FLAGS_UNLOCK);
    }

    /**
     * The native store, through which the platform's billing sells, and the default in-app
     * currency.
     */
    protected void addDefaultItems() {
        addItem(new StoreItem("NATIVE", null, null));
        // The currency shows by its name in the store strings, "iacn".
        IntPart name = new IntPart(getCurrency(), ResourceIds.packChars('i', 'a', 'c', 'n'));
        addItem(new CountedStoreItem("IAC_DEFAULT", name, name));
    }

    /**
     * Rewarded videos, which pay for the products that give them a provider.
     */
    protected void addExtraItems() {
        addItem(new PurchaseStoreItem("REWARDED_VIDEO", null, null, getContext()));
    }

    /**
     * Adds the currency pack a rewarded video pays for: units of the given item.
     */
    protected void addItemUnits(StoreItem currency, int units) {
        addProduct(newCurrencyPack(videoCurrencyKey, currency, units));
    }

    /**
     * Adds one currency pack per tier, named "currency_" and the tier's label (the store's art
     * finds the packs by that prefix) and giving the tier's units of the currency. The packs are
     * offered once cooldown levels were played.
     */
    protected void addKeyItems(StoreItem currency, String[] labels, int[] units, int cooldown) {
        for (int i = 0; i < labels.length; i++) {
            StoreProduct pack = newCurrencyPack(joinKey("currency", labels[i]), currency, units[i]);
            pack.setCooldown(cooldown);
            addProduct(pack);
        }
    }

    private StoreProduct newCurrencyPack(String name, StoreItem currency, int units) {
        // The pack's code is "c" and the first letter of its tier: "ca" for "currency_a".
        StoreProduct pack = newProduct(name, "c" + name.charAt(joinKey("currency", "").length()), FLAGS_CURRENCY);
        pack.setLabel(currency.getName());
        pack.setQuantity(units);
        return pack;
    }

    /**
     * The product's title, subtitle and description are the store strings "pt", "ps" and "pd"
     * followed by its two-letter code, as "pt20", "ps20" and "pd20" name the aim guide.
     */
    private StoreProduct newProduct(String name, String code, int flags) {
        char a = code.charAt(0), b = code.charAt(1);
        return new StoreProduct(name, getCurrency(), ResourceIds.packChars('p', 't', a, b),
                ResourceIds.packChars('p', 's', a, b), ResourceIds.packChars('p', 'd', a, b), 589505315, flags);
    }
}
