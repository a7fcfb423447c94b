/*
 * HandRankInfoScreen that CardsBoard creates for model 540; it passes every argument unchanged to
 * the base constructor.
 */
package cards;

import ads.loader.ItemRef;

import app.scene3.HandRankInfoScreen;
import app.scene3.LevelScene;

public class CardsTable extends HandRankInfoScreen {
	public CardsTable(LevelScene level, int modelId, int gameId, ItemRef ref) {
		super(level, modelId, gameId, ref);
	}
}
