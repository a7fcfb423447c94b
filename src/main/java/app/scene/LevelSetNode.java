package app.scene;

import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.request.LevelGroup;
import ads.trajectory.StoreProducts;
import app.scene4.CardHolder;
import app.store.PurchaseManager;
import app.store.StoreProduct;

/** Scene with a helper that opens the purchase scene for a level set. */
public class LevelSetNode extends SceneBase {
	/** Create a new selection scene to show the levels. */
	public LevelSetNode( MenuScreen base, int effectId, int levelSet, CardHolder aspect) {
		super( base, effectId, levelSet, aspect);
	}

	/** Open the purchase scene for the "open" product of the given level set.
	Answers null when there is no store or no such product.
	*/
	public static PurchaseScene findOpenLevelSet(GameScene host, LevelGroup info) {
		PurchaseManager gate = host.getSceneSession().getInputSystem();
		if (gate != null) {
			// The store's products are assumed to be StoreProducts.
			StoreProducts cs = (StoreProducts) gate.getProducts();
			// The key combines the "open" prefix with the group's set index. No match returns
			// null, and no scene is created.
			StoreProduct prod = cs.getProduct( StoreProducts.indexedKey( "levelset_key_open", info.getWidth()));
			if (prod != null) {
				ItemRef ref = ItemRef.wrap( prod);
				return (PurchaseScene) host.createChild(530, 0, ref);
			}
		}
		return null;
	}
}
