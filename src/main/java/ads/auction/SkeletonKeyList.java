/*
 * Store product list that appends key products after the defaults: one "levelset_key_open" item
 * per index from Level.getRows() up to Level.getVisibleCount(), then the level set skeleton key
 * and the master skeleton key. createProduct supplies a locally built "trajectory_extension"
 * product when the superclass has none and option bit 8 is set. It sets cooldown 9 on
 * "stereoscopic_3d".
 */
package ads.auction;

import ads.config.AppEngine;
import ads.config.SaveDataValidator;
import ads.trajectory.StoreProducts;
import ads.util.ObjectBlockList;
import app.store.StoreProduct;
import game.launcher.Level;

public class SkeletonKeyList extends StoreProducts {
    public SkeletonKeyList(AppEngine engine, String prefs,
            int mode, ObjectBlockList drawContext, int renderLayer) {
        super(engine, prefs, mode, drawContext, renderLayer);
    }

    protected void addKeys(AppEngine engine, int i, int unlocked,
            boolean levelSetKey, boolean masterKey) {
        // Indices run from i up to but excluding unlocked. Example: i 2 and unlocked 5 add items
        // 2, 3 and 4, while i at or above unlocked adds none.
        while (i < unlocked) {
            StoreProduct item = createLevelSetItem(engine, "levelset_key_open", i);
            addProduct(item);
            i++;
        }
        if (levelSetKey) {
            StoreProduct key = createProduct(engine, "skeleton_key_levelset");
            addProduct(key);
        }
        if (masterKey) {
            StoreProduct key = createProduct(engine, "skeleton_key_master");
            addProduct(key);
        }
    }

    protected SaveDataValidator createKeyItem(int first, int second, int third) {
        // Builds a new IntPairFilter from the three values as a SaveDataValidator.
        SaveDataValidator keyItem = new IntPairFilter(first, second, third);
        return keyItem;
    }

    @Override
    public StoreProduct createProduct(AppEngine engine, String name) {
        StoreProduct item = super.createProduct(engine, name);
        // The fallback applies only when the superclass returns null, the name matches, and bit 8
        // of the options is set; otherwise null passes through.
        if (item == null) {
            if (name.equals("trajectory_extension") && (getOptions() & 8) != 0) {
                item = new StoreProduct("trajectory_extension", engine.getLocalizedResources(),
                        1886663216, 1886597680, 1885614640, 1885418032, 1040);
            }
        } else if (name.equals("stereoscopic_3d")) {
            item.setCooldown(9);
        }
        return item;
    }

    @Override
    protected void createDefaultProducts(AppEngine engine) {
        super.createDefaultProducts(engine);
        addKeys(engine, Level.getRows(), Level.getVisibleCount(), true, true);
    }
}
