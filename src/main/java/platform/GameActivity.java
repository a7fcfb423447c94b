package platform;

import ads.config.AppEngine;
import ads.config.BaseScene;
import ads.loader.UiScene;
import ads.placement.PlacementManager;

import app.scene2.PhysicsGameBase;
import app.store.PurchaseManager;

import billing.BillingStore;

import cards.CardsLauncher;

/**
 * The game's launcher Activity: the Android platform with Box2D physics, and the card game's
 * parts from {@link CardsLauncher}.
 */
public class GameActivity extends PhysicsGameBase {

	/** The locales the game's string sets hold, separated by spaces. */
	private static final String LOCALES = "en de";

	/**
	 * The store catalog's options: the coins a rewarded video pays (1), Play Store product ids
	 * (2), the trajectory extension (8) and the card ammo (16).
	 */
	private static final int STORE_OPTIONS = 1 | 2 | 8 | 16;

	@Override
	public BaseScene createScene(AppEngine engine) {
		return CardsLauncher.createGame(engine, LOCALES);
	}

	@Override
	public UiScene createRootNode(AppEngine engine) {
		return CardsLauncher.createController(engine);
	}

	@Override
	public void initialize(AppEngine engine) {
		CardsLauncher.prepare(engine);
	}

	@Override
	public PurchaseManager createSceneListener(AppEngine engine) {
		return new BillingStore((BillingHost) engine, CardsLauncher.createSession(engine, STORE_OPTIONS));
	}

	/** The ad coordinator, with the interstitial (1612) and rewarded video (1610) ad types. */
	@Override
	public PlacementManager createAdvertising(AppEngine engine) {
		return CardsLauncher.createAdGroup(engine, CardsLauncher.extendedSet);
	}

	@Override
	public void shutdown() {
		CardsLauncher.release(getEngine().getRemoteConfig());
	}
}
