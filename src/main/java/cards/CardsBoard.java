/*
 * Supplies the level scene for the cards game. It builds a CardsTable for model 540, and
 * configures the object the base class builds for model 577 with the ranks-per-suit value of the
 * primary card cache. Every other model goes to the base class. It also returns nine index groups,
 * each computed by rotateIndexOf on that same primary cache.
 */
package cards;

import ads.config.AppEngine;

import ads.loader.ItemRef;

import app.scene3.EventScene;
import app.scene3.LevelScene;

import game.launcher.ScriptedLevel;

public class CardsBoard extends LevelScene {
	public CardsBoard(AppEngine eng) {
		super(eng);
	}

	@Override
	protected Object createObject(int modelId, int gameId, Object ref) {
		// Cases are chosen by model id only; gameId and ref pass through unchanged to whichever
		// constructor or base call handles the case.
		switch (modelId) {
		case 540:
			return new CardsTable(this, modelId, gameId, (ItemRef) ref);
		case 577:
			// For 577 the base object must be an EventScene, or the cast throws ClassCastException.
			EventScene model = ((EventScene) super.createObject(
					modelId, gameId, ref));
			model.setRanksPerSuit(ScriptedLevel.getPrimaryCache()
					.getRanksPerSuit());
			return model;
		default:
			return super.createObject(modelId, gameId, ref);
		}
	}

	@Override
	protected int[][] getLevelSetIndices() {
		game.cards.CardSpec spec = ScriptedLevel
				.getPrimaryCache();
		// Each inner array is one group, with sizes 2, 4, 3, 5, 5, 5, 4, 5 and 5. Several groups
		// keep the first argument fixed and vary the second. For example, the eighth group passes
		// 2 with second arguments 0 to 4, and the last passes 1 with 0, 12, 11, 10, 9.
		return new int[][] {
				new int[] {spec.rotateIndexOf(3, 1),
						spec.rotateIndexOf(2, 1)},
				new int[] {spec.rotateIndexOf(0, 1),
						spec.rotateIndexOf(1, 1),
						spec.rotateIndexOf(3, 2),
						spec.rotateIndexOf(2, 2)},
				new int[] {spec.rotateIndexOf(1, 2),
						spec.rotateIndexOf(3, 2),
						spec.rotateIndexOf(2, 2)},
				new int[] {spec.rotateIndexOf(3, 0),
						spec.rotateIndexOf(0, 1),
						spec.rotateIndexOf(1, 2),
						spec.rotateIndexOf(3, 3),
						spec.rotateIndexOf(2, 4)},
				new int[] {spec.rotateIndexOf(3, 0),
						spec.rotateIndexOf(3, 3),
						spec.rotateIndexOf(3, 6),
						spec.rotateIndexOf(3, 9),
						spec.rotateIndexOf(3, 11)},
				new int[] {spec.rotateIndexOf(3, 1),
						spec.rotateIndexOf(0, 1),
						spec.rotateIndexOf(1, 2),
						spec.rotateIndexOf(3, 2),
						spec.rotateIndexOf(2, 2)},
				new int[] {spec.rotateIndexOf(0, 3),
						spec.rotateIndexOf(1, 3),
						spec.rotateIndexOf(3, 3),
						spec.rotateIndexOf(2, 3)},
				new int[] {spec.rotateIndexOf(2, 0),
						spec.rotateIndexOf(2, 1),
						spec.rotateIndexOf(2, 2),
						spec.rotateIndexOf(2, 3),
						spec.rotateIndexOf(2, 4)},
				new int[] {spec.rotateIndexOf(1, 0),
						spec.rotateIndexOf(1, 12),
						spec.rotateIndexOf(1, 11),
						spec.rotateIndexOf(1, 10),
						spec.rotateIndexOf(1, 9)}};
	}
}
