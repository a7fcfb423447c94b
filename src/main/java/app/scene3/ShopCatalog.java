/*
 * Store catalog for this mode. It defines key-item price tiers, four extra-ammo product keys and
 * the priority order of products, builds the default products, and stores its price-display
 * option. priorityFor ranks IAC_DEFAULT keys by fixed values, with levelset_key_open keys ranked
 * by their index, and sends anything unmatched to the superclass. createDefaultProducts adds units
 * and key items, then runs the base products, then adds lives refill, level skip and the ammo
 * products. Some of these steps depend on option bits.
 */
package app.scene3;

import ads.config.AppEngine;
import ads.trajectory.StoreProducts;
import app.format.IntPart;
import app.format.SuffixedPart;
import app.property.PropertyBag;
import app.resid.StringTable;
import app.scene2.FeatureSets;
import app.store.StoreCatalog;
import app.store.StoreItem;
import app.store.StoreProduct;

public class ShopCatalog extends FeatureSets {
   /**
    * The tiers and labels pair up by index, so both arrays must keep the same length and order.
    */
   private static final int[] priceTiers = {100, 500, 5000, 50000};
   private static final String[] tierLabels = {"a", "b", "c", "d"};

   public static final String thrusterItemKey = StoreCatalog.joinKey("lifeline_extra_ammo", "thruster");
   public static final String bombItemKey = StoreCatalog.joinKey("lifeline_extra_ammo", "bomb_timed_basic_small");
   public static final String homerItemKey = StoreCatalog.joinKey("lifeline_extra_ammo", "homer");
   public static final String cardItemKey = StoreCatalog.joinKey("lifeline_extra_ammo", "card");

   public ShopCatalog(AppEngine owner, String itemsName, int subMaxCount, int options) {
      super(owner, itemsName, subMaxCount, FEATURES_TRAJECTORY, options);
   }

   @Override
   protected void addKeys(AppEngine owner, int version, int spaceLimit, boolean isNewDb, boolean update) {
      // The incoming isNewDb and update flags are ignored, and the superclass always receives
      // false for both.
      super.addKeys(owner, version, spaceLimit, false, false);
   }

   public int getLivesRefillCount() {
      StoreProduct product = getProduct("lives_refill");

      // An absent lives_refill product counts as 0; otherwise the count comes from its provider's
      // priority.
      return (product == null) ? 0 : product.getIacProvider().getPriority();
   }

   @Override
   protected int priorityFor(String key, StoreItem item) {
      if (item.getName().equals("IAC_DEFAULT")) {
         if (key.startsWith("levelset_key_open")) {
            // Priority is the key's index times 1000. Example: an index of 3 gives 3000.
            return StoreProducts.getIndex(key) * 100 * 10;
         } else if (key.equals("skeleton_key_levelset")) {
            return 4000;
         } else if (key.equals("skeleton_key_master")) {
            return 12000;
         } else if (key.equals("remove_adverts")) {
            return 12000;
         } else if (key.equals("lives_add")) {
            return 33;
         } else if (key.equals("lives_refill")) {
            return 100;
         } else if (key.equals("level_skip")) {
            return 400;
         } else if (key.equals("trajectory_extension")) {
            return 2000;
         } else if (key.equals(thrusterItemKey)) {
            return 120;
         } else if (key.equals(bombItemKey)) {
            return 160;
         } else if (key.equals(homerItemKey)) {
            return 200;
         } else if (key.equals(cardItemKey)) {
            return 400;
         }
      } else if (item.getName().equals("REWARDED_VIDEO") && key.equals(StoreProducts.videoCurrencyKey)) {
         return 1;
      }

      // IAC_DEFAULT keys that match none of the branches above also end up here.
      return super.priorityFor(key, item);
   }

   @Override
   protected void initializeItems(AppEngine owner) {
      super.initializeItems(owner);
      addDefaultItems();
      addExtraItems();
   }

   @Override
   protected void createDefaultProducts(AppEngine owner) {
      StoreItem group = getItemByKey("IAC_DEFAULT");

      // Option bit 1 grants 20 units of the default item before any products are created.
      if ((getOptions() & 1) != 0) {
         addItemUnits(group, 20);
      }

      // Key items are added before the superclass creates its defaults, and the products below are
      // added after them.
      addKeyItems(group, tierLabels, priceTiers, 2);
      super.createDefaultProducts(owner);

      StoreProduct product = createProduct(owner, "lives_refill");

      addProduct(product);
      product = createProduct(owner, "level_skip");
      addProduct(product);

      StringTable table = getCurrency();
      // There are three prefix parts (aa to ac) and three suffix parts (bb to bd). Each ammo
      // product combines all three prefixes with one suffix, and the card product reuses homer's
      // suffix bd.
      IntPart aa = new IntPart(table, 1886678113);
      IntPart ab = new IntPart(table, 1886612577);
      IntPart ac = new IntPart(table, 1885629537);
      IntPart bb = new IntPart(table, 1953378353);
      IntPart bc = new IntPart(table, 1953378356);
      IntPart bd = new IntPart(table, 1953378608);
      int flags = 544;

      product = new StoreProduct(thrusterItemKey, new SuffixedPart(aa, bb),
               new SuffixedPart(ab, bb), new SuffixedPart(ac, bb), null, flags)
                        .withValidator(createKeyItem(0, 20023, 0));

      addProduct(product);
      product = new StoreProduct(bombItemKey, new SuffixedPart(aa, bc), new SuffixedPart(ab, bc),
               new SuffixedPart(ac, bc), null, flags)
                        .withValidator(createKeyItem(0, 20025, 2));

      addProduct(product);

      product = new StoreProduct(homerItemKey, new SuffixedPart(aa, bd), new SuffixedPart(ab, bd),
               new SuffixedPart(ac, bd), null, flags)
                        .withValidator(createKeyItem(0, 20029, 0));

      addProduct(product);
      // The card product exists only when option bit 0x10 is set, although priorityFor ranks its
      // key either way.
      if ((getOptions() & 0x10) != 0) {
         product = new StoreProduct(cardItemKey, new SuffixedPart(aa, bd), new SuffixedPart(ab, bd),
                  new SuffixedPart(ac, bd), null, flags)
                           .withValidator(createKeyItem(0, 20036, -2));

         addProduct(product);
      }
   }

   @Override
   protected void saveOptions(PropertyBag bag) {
      super.saveOptions(bag);
      // This is set after the superclass saves, so it overrides any value the superclass stored
      // under the same name.
      bag.setBoolean("IAC_PRICES_INCLUDE_CURRENCY_NAME", false);
   }
}
