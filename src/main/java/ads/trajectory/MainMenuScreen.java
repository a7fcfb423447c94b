/*
 * Menu-side ad system that builds rows for slots 1613, 1612, 1611 and 1610 and decides which row
 * or format serves each request. createAd makes one choice node per known slot id. Once sources
 * are ready, onSourceReady adds label, social, config, story and promo rows, keyed by ids from
 * AdPlacement.nextFormatId. selectType maps a request's ad type and width to a row id, a format or
 * -1. Along the way it releases rows whose conditions hold: the more-games row when its prompt is
 * due, level-set key and skeleton key rows after enough progress, and the stereo row.
 * ScreenFactory builds each row's view from the numeric type the row carries.
 */
package ads.trajectory;

import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.config.ItemLookup;
import ads.placement.AdInstance;
import ads.placement.AdPlacement;
import ads.placement.AdRequest;
import ads.placement.AdEntry;
import ads.placement.AdUnitConfig;
import ads.request.GameManager;
import ads.request.LevelGroup;
import ads.request.LevelSetManager;
import ads.request.SampleStats;
import app.account.AbstractSocialView;
import app.advert.BasicAdvertSystem;
import app.advert.ConfigNode;
import app.advert.DefaultChoiceNode;
import app.advert.LabelNode;
import app.advert.MediaChoiceNode;
import app.advert.ModelNode;
import app.advert.ValueNode;
import app.element.AbstractRenderer;
import app.format.IntPart;
import app.format.PrefixedIntListPart;
import app.property.PropertyBag;
import app.store.PurchaseManager;
import app.store.StoreProduct;
import strutil.TextUtils;

public class MainMenuScreen extends BasicAdvertSystem {
	/**
	 * Row ids are drawn once per class load, in declaration order, from the shared format id
	 * counter.
	 */
	protected static final int loginRowId = AdPlacement.nextFormatId();
	protected static final int facebookRowId = AdPlacement.nextFormatId();
	protected static final int twitterRowId = AdPlacement.nextFormatId();
	protected static final int serviceNameRowId = AdPlacement.nextFormatId();
	protected static final int googleRowId = AdPlacement.nextFormatId();
	protected static final int amazonRowId = AdPlacement.nextFormatId();
	protected static final int removeAdsRowId = AdPlacement.nextFormatId();
	protected static final int stereo3dRowId = AdPlacement.nextFormatId();
	protected static final int skeletonKeyRowId = AdPlacement.nextFormatId();
	protected static final int moreGamesRowId = AdPlacement.nextFormatId();
	protected static final int promoRowId = AdPlacement.nextFormatId();
	protected static final int secondaryPromoRowId = AdPlacement.nextFormatId();

	private final AppEngine context;

	/**
	 * Ids of the per-entry label rows added in onSourceReady; null until an item list with entries
	 * is seen.
	 */
	@SuppressWarnings("unused")
	private int[] levelSetKeys;

	/**
	 * Ids of the story rows, one per collected label; null when there are no labels or no story
	 * art, and selectType then skips story rows.
	 */
	private int[] storyIds;
	/**
	 * The save value NUM_GAME_WORLDS_FINISHED must reach this count before the more-games prompt
	 * is considered.
	 */
	private int minWorldsFinished = 5;
	/**
	 * Completion fraction, with the count strictly below the total, that makes the first open
	 * level set's key row eligible for release.
	 */
	private float minCompletionRatio = 0.5F;

	public MainMenuScreen(AppEngine gc, AdUnitConfig[] sources) {
		super(new ScreenFactory(gc), gc.getInputSystem(), 530);
		context = gc;
		if (sources != null) loadAds(sources);
	}

	private void addSocialButton(int rowId, String name) {
		final AbstractSocialView item = context.getAccounts().findEntry(name);
		// A missing account or a subtype of -1 means no button. Otherwise the subtype later
		// selects the texture in ScreenFactory's type-1660 branch.
		if ((item != null) && (item.getButtonSubtype() != -1)) {
			addNode(new ModelNode(this, getAd(1613),
					rowId, item, 1660, 0));
		}
	}

	@Override
	protected void onSourceReady() {
		super.onSourceReady();

		final ItemLookup itemList = context.getAudioManager();
		// Any slot may be null, and most row groups below are skipped when their slot is missing.
		final AdInstance accountSlot = getAd(1613);
		final AdInstance moreGamesSlot = getAd(1612);
		final AdInstance productSlot = getAd(1611);
		final AdInstance primarySlot = getAd(1610);
		
		if (accountSlot != null) {
			if (itemList != null) {
				String item = itemList.getLabel();
				if (item != null) {
					addNode(new LabelNode(this, accountSlot, loginRowId,
							new IntPart(this.adSource, 1918989413), item,
							1651, 1));
				}
				
				// One label row per item entry, each with a fresh id kept in levelSetKeys.
				final int listSize = itemList.countEntries();
				if (listSize > 0) {
					levelSetKeys = new int[listSize];
					
					for (int i = 0; i < listSize; i ++) {
						levelSetKeys[i] = AdPlacement.nextFormatId();
						addNode(new LabelNode(this, accountSlot, levelSetKeys[i],
								new IntPart(this.adSource, itemList.getPrimary(i)),
								this.adSource.getString(itemList.getSecondary(i)),
								1651, 0));
					}
				}
			}
			
			addSocialButton(facebookRowId, "FACEBOOK");
			addSocialButton(twitterRowId, "TWITTER");
			addSocialButton(googleRowId, "GOOGLE");
			addSocialButton(amazonRowId, "AMAZON");
		}
		
		if ((itemList != null) && (moreGamesSlot != null)) {
			final String item = itemList.getDescription();
			if (item != null) {
				addNode(new LabelNode(this, moreGamesSlot, moreGamesRowId,
						new IntPart(this.adSource, 1836020327), item,
						1657, 0));
			}
		}
		
		final PurchaseManager productList = getConfigTree();
		if (productList != null) {
			if (itemList != null) {
				String item = itemList.getName();
				if (item != null) {
					final PropertyBag config = productList.getPropertyBag();
					
					// The service-name row is added only when the store config names a text id, an
					// item name exists and the account slot is present.
					if (config.containsKey("SERVICE_NAME_TEXT_ID")) {
						final PrefixedIntListPart text = new PrefixedIntListPart(this.adSource,
								new IntPart(this.adSource, 1886742373),
								new int[] { config.getInt("SERVICE_NAME_TEXT_ID") });
						
						if (accountSlot != null) {
							addNode(new LabelNode(this, accountSlot, serviceNameRowId, text,
									item, 1651, 0));
						}
					}
				}
			}
			
			// Store product rows whose ids handleLevelSetUnlock and resolveStereoRow later
			// release.
			if (moreGamesSlot != null) {
				addConfigNode(removeAdsRowId, moreGamesSlot, 0, "remove_adverts");
				addConfigNode(skeletonKeyRowId, moreGamesSlot, 0, "skeleton_key_levelset");
				addConfigNode(stereo3dRowId, moreGamesSlot, 0, "stereoscopic_3d");
			}
		}
		
		final String[] labels = TextUtils.collectStrings(this.adSource,
				1869951024, 0);
		// One story row per label, with its index as value, only when labels exist and the UI has
		// the story art (part 600).
		if ((labels != null) &&
			(context.getScreen().pickLayerHit(600, 0) != null)) {
			storyIds = new int[labels.length];
			
			for (int i = 0; i < storyIds.length; i++) {
				storyIds[i] = AdPlacement.nextFormatId();
				// Each story row's value is its label index, which ScreenFactory turns into a
				// theme reference.
				addNode(new ValueNode(this, moreGamesSlot,
						storyIds[i], 1656, 0, i));
			}
		}
		
		if (productSlot != null) {
			addNode(new AdEntry(this, productSlot, secondaryPromoRowId, 1658, 0));
		}
		
		if (primarySlot != null) {
			addNode(new AdEntry(this, primarySlot, promoRowId, 1659, 0));
		}
	}
	
	@Override
	protected int selectType(AdRequest target) {
		final PurchaseManager config = getConfigTree();
		context.isFirstRun();
		// Config readiness decides whether level-set unlocks are checked for slot 1612.
		boolean loaded = (config != null) && (config.isReady());
		final int state = target.width;
		final int typeId = target.adType;
		int nodeId = -1;
		
		// Returns -1 when no row applies. 1613 releases the account rows when settings are hidden.
		// 1611 and 1610 always map to their promo rows. A format instead of a row id has the
		// system build a group of the released rows (1613) or pick one of them at random (1612).
		if (typeId == 1613) {
			if (isSettingsHidden(state)) {
				releaseNode(googleRowId);
				releaseNode(amazonRowId);
				releaseNode(facebookRowId);
				releaseNode(twitterRowId);
				releaseNode(loginRowId);

				nodeId = AdPlacement.BANNER_FORMAT;
			} else if (state == 556) {
				nodeId = AdPlacement.INTERSTITIAL_FORMAT;
			
			}
			
		} else if (typeId == 1612) {
			final AppScreen screen = target.getScreen();
			if ((screen == null) || (!screen.isTransient())) {
				final int keyId = moreGamesRowId;
				// The more-games row is released only when it exists and its prompt is due; this
				// does not change the returned id.
				if ((getNode(keyId) != null) && (shouldShowMoreGamesPrompt(getGameState().getAppHost()))) {
					releaseNode(keyId);
				}
				
				if (loaded) {					
					// Returns the stereo row id when that unlock applies; otherwise the
					// rewarded-video format is used.
					nodeId = handleLevelSetUnlock(target);
					if (nodeId == -1) {
						nodeId = AdPlacement.REWARDED_VIDEO_FORMAT;
					}
					
				} else {
					nodeId = -1;
				}
				
				// Story rows are released on every 1612 request from a non-transient screen. Their
				// presence also turns a -1 into the rewarded-video format, even when the config is
				// not ready.
				if (storyIds != null) {
					for (int i = 0; i < storyIds.length; i++) {
						releaseNode(storyIds[i]);
					}
					
					if (nodeId == -1) {
						nodeId = AdPlacement.REWARDED_VIDEO_FORMAT;
					}
				}
			}
			
		} else if (typeId == 1611) {
			nodeId = secondaryPromoRowId;
			
		} else if (typeId == 1610) {
			nodeId = promoRowId;
			
		}
		
		return nodeId;
	}
	
	@Override
	protected void clearPending() {
		super.clearPending();
	}
	
	/**
	 * Returns stereoRowId only at the exact unlock point: the extra count equals the product
	 * cooldown plus one, and the player is in set 0 at that level index. Example: cooldown 2 gives
	 * a required count of 3, so an extra count of 3 at set 0, level 3 returns the row. An extra
	 * count of 4 releases the row instead and returns -1.
	 */
	protected int resolveStereoRow(int stereoRowId) {
		final GameScreenBase scene = ((GameScreenBase)context.getController());
		final PropertyBag settings = scene.getSettings();
		int unlockRowId = -1;
		
		if (settings.getBoolean("STEREO_3D_ENABLED")) {
			final PurchaseManager config = getConfigTree();
			if (config != null) {
				final StoreProduct product = config.getProducts().getProduct("stereoscopic_3d");
				if ((product != null) && (!product.isOwned())) {
					final AbstractRenderer gc = context.getRemoteConfig();
					if ((gc != null) && (gc.isStereoMode()) && (scene.getLevel() instanceof LevelSetManager)) {
						final LevelSetManager levelGroup = (LevelSetManager)scene.getLevel();
						
						final int levelCount = levelGroup.getExtraCount();
						final int requiredCount = product.getCooldown() + 1;
						
						if ((levelCount == requiredCount) &&
							(levelGroup.getCurrentSetIndex() == 0) &&
							(levelGroup.getCurrentLevelIndex() == requiredCount)) {
							unlockRowId = stereoRowId;
							
						} else if (levelCount > requiredCount) {
							releaseNode(stereoRowId);
						}
					}
				}
			}
		}
		
		return unlockRowId;
	}
	
	protected int handleLevelSetUnlock(AdRequest target) {
		final AdInstance accountSlot = getAd(1612);
		// A stereo unlock takes precedence; level-set and remove-ads checks run only when it
		// returns -1.
		int stereoRowId = resolveStereoRow(stereo3dRowId);
		
		if (stereoRowId == -1) {
			releaseNodeIfDone(removeAdsRowId);
			
			final int state = target.width;
			
			// Requests of width 540 stop here, after the remove-ads row has been released.
			if (state != 540) {
				final GameManager progress = getGameState().getLevel();
				
				if (progress instanceof LevelSetManager) {
					final LevelSetManager levelSet = (LevelSetManager)progress;
					
					final int groupCount = levelSet.getLevelSetCount();
					
					final SampleStats unlockedCount = new SampleStats(null);
					// The statistics cover sets 0 to groupCount and are compared below with the
					// first open set's total.
					levelSet.applyToRange(unlockedCount, 0, groupCount);
					
					int unlockedStage = 0;
					
					for (int i = 0; i < groupCount; i++) {
						final LevelGroup levelSetCache = levelSet.getLevelSet(i);
						
						if (!levelSetCache.isFirstLocked()) {
							final String key = StoreProducts.indexedKey("levelset_key_open", i);
							final ConfigNode config = (ConfigNode)findNode(accountSlot, key);
							
							if ((config != null) && (!config.getConfig().isOwned())) {
								// Only the first set whose first level is open can have its key
								// row released. Example: sumSpan 30 of 50 levels gives 0.6, which
								// is at least 0.5 and below 50, so the row is released; 50 of 50
								// is not.
								if (unlockedStage == 0) {
									final int totalLevels = levelSetCache.getTotalCount();
									if (totalLevels != 0) {
										if ((unlockedCount.sumSpan < totalLevels) &&
											(((float)unlockedCount.sumSpan / (float)totalLevels) >= minCompletionRatio)) {
											releaseNodeIfDone(config.getId());
										}
									}
									
								}
							}
							
							unlockedStage++;
						}
					}
					
					// Any set with an open first level releases the skeleton key row.
					if (unlockedStage > 0) {
						releaseNodeIfDone(skeletonKeyRowId);
					}
				}
			}
		}
		
		return stereoRowId;
	}
	
	protected final GameScreenBase getGameState() {
		return (GameScreenBase)context.getController();
	}
	
	/**
	 * Adds one config row per index from start up to but excluding end, using the same
	 * levelset_key_open keys that handleLevelSetUnlock looks up.
	 */
	@SuppressWarnings("unused")
	protected void addLevelSetOpenRows(AdInstance accountRequest, int start, int end) {
		for (int i = start; i < end; i++) {
			String productKey = StoreProducts.indexedKey("levelset_key_open", i);
			addConfigNode(AdPlacement.nextFormatId(), accountRequest, 0, productKey);
		}
	}
	
	protected boolean hasFinishedEnoughWorlds(AppEngine context) {
	    // A save without this key counts as 0 worlds finished.
	    return context.getController().getCurrentPage().getPropertyBag().getIntOr(
                "NUM_GAME_WORLDS_FINISHED", 0) >=
		    		minWorldsFinished;
	}
	
	protected boolean shouldShowMoreGamesPrompt(AppEngine context) {
		final ItemLookup productList = context.getAudioManager();
		//  Only prompt when a more games description is present
		//  and enough worlds have been finished
		if ((productList != null) &&
				(productList.getDescription() != null) &&
				(hasFinishedEnoughWorlds(context))) {
			// With these keys, status Done uses the done duration, and level completion is checked
			// against the later-level setting.
			return LevelSetMenu.isMoreGamesPromptDue(
					context,
					"MoreGamesStatus",
					"MoreGamesPromptTimeLast",
					"MORE_GAMES_PROMPT_LATER_DURATION",
					"MORE_GAMES_PROMPT_DONE_DURATION",
					"MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED");
		}
		
		return false;
	}
	
	protected boolean isSettingsHidden(int state) {
		if (state != 551) return false;
		return (!getGameState().getSettings().getBoolean("SETTINGS_SCREEN_ENABLED"));
	}
	
	@Override
	protected AdInstance createAd(AdUnitConfig source) {
		// Unknown slot ids yield null; slot 1610 is the only one whose node also gets set(16).
		final int specId = source.getId();

		switch (specId) {
			case 1613:
				return new DefaultChoiceNode(this, specId, source.getType(), source.getSampleRate());
			case 1611:
			case 1612:
				return new MediaChoiceNode(this, specId, source.getType(), source.getSampleRate());
			case 1610:
				final MediaChoiceNode video = new MediaChoiceNode(this, specId, source.getType(), source.getSampleRate());
				video.set(16);
				return video;
		}
		
		return null;
	}

}
