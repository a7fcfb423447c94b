package platform;

import ads.AdTrackingHelper;
import ads.config.AppEngine;
import ads.config.BaseScene;
import ads.loader.UiScene;
import ads.placement.AdUnitConfig;
import ads.placement.PlacementManager;

import ads2.AdMobAdvert;

import app.scene2.PhysicsGameBase;
import app.store.PurchaseManager;
import app.store.PurchaseStoreItem;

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

	/**
	 * The AdMob ad units of the extended set: interstitial (1612) and rewarded video (1610), with
	 * the weight and price AdUnitConfig.parseConfigs gives. No screen asks for a banner (1613). The
	 * game's own unit ids are not in the sources; these are the Mobile Ads SDK's published sample
	 * units.
	 */
	private static final AdUnitConfig[] ADMOB_UNITS = {
		new AdUnitConfig(1612, "ca-app-pub-3940256099942544/1033173712", 3, 0.25F),
		new AdUnitConfig(1610, "ca-app-pub-3940256099942544/5224354917", 3, 0.25F)};

	/** The AdMob application id that goes with the sample units. */
	private static final String ADMOB_APP_ID = "ca-app-pub-3940256099942544~3347511713";

	/**
	 * The ad coordinator: the house adverts of the primary set (interstitial 1612), then the
	 * networks, AdMob and Chartboost. Every screen asks for the extended set, which adds the
	 * rewarded video (1610) the networks play; the group's rules pick the screens. The game asks
	 * the player for personalized ads, so its players are not tagged as under the age of consent
	 * (1).
	 */
	@Override
	public PlacementManager createAdvertising(AppEngine engine) {
		PlacementManager group = CardsLauncher.createAdGroup(engine, CardsLauncher.primarySet);
		group.setAdKeys(CardsLauncher.extendedSet);
		// The store's rewarded-video item pays for a product once its advert was watched.
		group.addCallback((PurchaseStoreItem) engine.getInputSystem().getProducts().getItemByKey("REWARDED_VIDEO"));
		group.addPlacement(new AdMobAdvert(engine, ADMOB_APP_ID, ADMOB_APP_ID, ADMOB_UNITS, 1, this));
		AdTrackingHelper.fetchAdInfo(engine, this, group);
		return group;
	}

	@Override
	public void shutdown() {
		CardsLauncher.release(getEngine().getRemoteConfig());
	}
}
