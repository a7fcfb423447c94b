/*
 * Static entry points that prepare and release the engine, build the cards game with its locales
 * enabled, create the shop catalog, and create the CardsBoard level scene. Loading the class runs
 * PokerGameManager.initialize once, before any of these can be called.
 */
package cards;

import ads.config.AppEngine;

import app.element.AbstractRenderer;
import app.scene2.TrackHelper;
import app.scene3.GameModeBase;
import app.scene3.LevelScene;

import app.store.StoreCatalog;

import poker.PokerGameManager;

public abstract class CardsLauncher extends GameModeBase {
	static {
		PokerGameManager.initialize();
	}

	public static void prepare(AppEngine eng) {
		GameModeBase.prepare(eng);
	}

	public static void release(AbstractRenderer renderer) {
		TrackHelper.release(renderer);
	}

	public static CardsGame createGame(AppEngine eng, String plugin) {
		CardsGame game = new CardsGame(eng);
		TrackHelper.setLocalesEnabled(game, plugin);
		return game;
	}

	public static StoreCatalog createSession(AppEngine eng, int flags) {
		// Bit 2 of flags decides whether a package name prefix is passed. Flags 3 passes the
		// prefix and flags 1 passes null, while the full flags value is passed on either way.
		String packageName = (flags
				& 2) == 0 ? null : "com.example.fp.";
		return GameModeBase.createShopCatalog(eng, packageName, flags);
	}

	public static LevelScene createController(AppEngine eng) {
		return new CardsBoard(eng);
	}
}
