/*
 * Holds one player's progress and persists it as a Record whose body carries the difficulty. It is
 * saved under a name built from a slot, the profile id and the difficulty, and can be mirrored to
 * a linked resource object whose update count drives merging. Two dirty flags decide what
 * writeToSlot does: _changed triggers a local record save and _restored a push to the linked
 * object, while syncLinked merges a newer remote copy through mergeFrom. Sessions are made by
 * createSession, wired to a stats sink in startSession, finished through completeLevel and the
 * abstract onSessionComplete, and torn down by releaseSession or onDestroy. collectLevelItems
 * gathers selectable tiles and tutorials for a level, filtered by settings.
 */
package ads.request;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.render.BitFlags;
import ads.sort.Matchable;
import ads.sort.ObjectFactory;
import ads.util.ObjectBlockList;
import ads.view.Element;
import app.account.AccountGroup;
import app.account.CloudIdUtil;
import app.analytics2.AnalyticsSession;
import app.property.PropertyBag;
import app.resid.NamedLookup;
import app.resource.HasResourceInfo;
import app.resource.ResourceBank;
import app.resource.ResourceInfo;
import app.resource.ResourceUtil;
import app.scene5.SceneLayerBase;
import app.serial.Persistent;
import app.serial.Record;
import app.serial.RecordIO;
import app.store.PurchaseManager;
import app.store.PurchaseResults;
import app.uri.UriUtil;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import log.Log;

public abstract class GameManager extends Element implements Persistent, Record, Matchable, HasResourceInfo {

	/**
	 * Shares every reference field with the source instead of copying it, and keeps its dirty
	 * flags, but starts with no active session, so the copy never destroys the source's session.
	 * _savedObjectId, _lastVersion, _updateCount and _selectedIndex are not copied and keep their
	 * field defaults of -1, -1, 0 and 0.
	 */
	public GameManager(final GameManager other) {
		super(other);

		_settings = other._settings;
		_levelData = other._levelData;
		_layers = other._layers;
		_namedItems = other._namedItems;
		_flags = other._flags;
		_profileId = other._profileId;
		_difficulty = other._difficulty;

		_displayState = other._displayState;
		_statusListener = other._statusListener;
		_pendingLevel = other._pendingLevel;
		_activeSession = null;

		_needsRefresh = false;

		_changed = other._changed;
		_restored = other._restored;
	}

	public GameManager(final SceneLayerBase owner, final PropertyBag settings, final AccountGroup tiles,
			final AdAttempt[] layers, final NamedTarget[] namedItems, final PurchaseManager flags) {
		super(owner, 2000, 0);

		_settings = settings;
		_levelData = tiles;
		_layers = layers;
		_namedItems = namedItems;

		// Flag 16 records that the tiles group has holders. hasTutorialLevel requires it before it
		// looks at the first holder, and loadFromSlot requests a linked object id only when that
		// check passes.
		if (tiles.getHolderCount() > 0) {
			set(16);
		}

		_flags = flags;
	}

	/**
	 * Builds a round for the level with buildRound, asks the level to map it to a set of
	 * coordinate pairs, and looks up each pair as a tile on the owning screen. A tile is added
	 * only when it is found, not yet in the list, not named in saved, and accepted by canSelect.
	 * getOwner must be a GameScreenBase here, or the cast throws.
	 */
	private final void collectMatching(final ObjectBlockList allItems, final GameLevel2 shape, final PropertyBag bag,
			final int flags,
			final String[] saved) {

		final ObjectFactory owner = getOwner();
		final IntPairSet matches = shape.createImage(owner.getAuxiliary(), buildRound(owner.getContext(), shape));
		if (matches != null) {
			final int matchCount = matches.getBlockCount();
			if (matchCount > 0) {
				final GameScreenBase stage = (GameScreenBase) getOwner();

				for (int mi = 0; mi < matchCount; ++mi) {
					final SlotArray candidate = stage.findTileAt(matches.firstAt(mi), matches.secondAt(mi));
					if (candidate != null && !allItems.contains(candidate) && !candidate.matchesName(saved)
							&& candidate.canSelect(bag, flags)) {
						allItems.add(candidate);
					}
				}
			}
		}
	}

	/**
	 * The factory is shared by all managers. LevelSetManager's static initializer installs a
	 * GridIndexer and getLevelSetFactory casts to that type, so any other value set here makes
	 * those calls throw ClassCastException.
	 */
	public static void setFactory(final IndexComparator f) {
		factory = f;
	}

	public static final String getSlotKey(final int index) {
		return "GM" + index;
	}

	/**
	 * Appends only the parts that are set: the prefix when it is non-null, the slot key when the
	 * profile id is neither -1 nor 0, and the difficulty when it is not -1. For example, prefix
	 * "0", profile 3 and difficulty 0 give "saved_game_0_GM3_0", while (null, 0, -1) gives just
	 * "saved_game"; the result is then wrapped by UriUtil.buildUri.
	 */
	private static String buildSaveName(final String prefix, final int profileId, final int difficulty) {
		String uriComponent = "saved_game";

		if (prefix != null) {
			uriComponent += "_" + prefix;
		}

		if (profileId != -1 && profileId != 0) {
			uriComponent += "_" + getSlotKey(profileId);
		}

		if (difficulty != -1) {
			uriComponent += "_" + difficulty;
		}

		return UriUtil.buildUri("dpsf", uriComponent, null);
	}

	public static IndexComparator getFactory() {
		return factory;
	}

	/**
	 * Hook that collectLevelItems runs only when flag 0x10 is set; the base version adds nothing.
	 */
	protected void collectExtra(final ObjectBlockList results, final GameLevel2 level, final PropertyBag bag,
			final int flags, final String[] saved) {
	}

	/**
	 * Looks up each tutorial name of the level on the game screen. When bag is null, because flag
	 * 0x10 was not given, every tutorial found is added without the duplicate, saved-name or
	 * canSelect checks, so a name listed twice is added twice.
	 */
	protected void collectFromSet(final ObjectBlockList results, final GameLevel2 level, final PropertyBag bag,
			final int flags,
			final String[] saved) {

		final String[] itemNames = level.getTutorials();
		if (itemNames != null) {
			final GameScreenBase game = getGame();

			for (int t = 0; t < itemNames.length; t++) {
				final Choice choice = game.findTutorial(itemNames[t]);
				if (choice != null && (bag == null || (!results.contains(choice) && !choice.matchesName(saved)
						&& choice.canSelect(bag, flags)))) {
					results.add(choice);
				}
			}
		}
	}

	public final PropertyBag getSettings() {
		return _settings;
	}

	/**
	 * True only when the constructor set flag 16 and the first holder of the tiles group is
	 * active.
	 */
	protected boolean hasTutorialLevel() {
		return _levelData.getHolderCount() > 0 && containsAny(16)
				&& _levelData.getHolder(0).isActive();
	}

	protected final boolean hasFlag(final String key) {
		return PurchaseResults.isOwned(_flags, key);
	}

	/**
	 * True while either a local save or a linked push is pending.
	 */
	public final boolean isDirty() {
		return _changed || _restored;
	}

	/**
	 * Reads the record from storage into this object. Only for slot "0"
	 * does a failed read retry the name built with no prefix and no difficulty. slotName must not
	 * be null because of the equals call.
	 */
	public final boolean loadFromSlot(final String slotName) {
		final ResourceBank resManager = getOwner().getSession();
		// For slot "0" with profile 3 and difficulty 0, the first try reads the name built from
		// "saved_game_0_GM3_0" and the fallback reads the one built from "saved_game_GM3".
		final String saveName = buildSaveName(slotName, _profileId, _difficulty);
		boolean result = ResourceUtil.loadRecord(this, resManager, saveName, 11, 0, NO_KEY);

		if (!result && slotName.equals("0")) {
			result = ResourceUtil.loadRecord(this, resManager, buildSaveName(null, _profileId, -1), 11, 0, NO_KEY);
		}

		// The id is requested whether or not a record was found. While it stays -1, writeToSlot
		// and syncLinked leave the linked object alone.
		if (hasTutorialLevel()) {
			_savedObjectId = resManager.requestIndex(CloudIdUtil.buildId(slotName), 19, 129);
		}

		return result;
	}

	/**
	 * The base merge only counts merges. Subclasses add their own data and call this, so the
	 * update count that syncLinked and writeToSlot compare keeps advancing.
	 */
	public void mergeFrom(final GameManager other) {
		_updateCount++;
	}

	/**
	 * Default session creation passes this manager as data; LevelSetManager overrides it to pass a
	 * level id together with the manager.
	 */
	protected GameLevel createSession(final int flags) {
		final ObjectFactory o = getOwner();
		return (GameLevel) o.newObjectWithData(2001, this);
	}

	/**
	 * Lets the subclass record the finished session first, then flags that a refresh is due;
	 * startSession and releaseSession reset that flag.
	 */
	public final void completeLevel() {
		onSessionComplete();

		_needsRefresh = true;
	}

	protected abstract void onSessionComplete();

	/**
	 * The local record is written only when _changed is set, and
	 * the linked object is pushed only when _restored is set and a linked id exists. Either
	 * success clears both dirty flags, and the return value is true if either happened.
	 */
	public final boolean writeToSlot(final String slotName) {
		final ResourceBank resManager = getOwner().getSession();

		boolean loadResult = false;
		boolean objRefreshed = false;

		if (_changed) {
			loadResult = ResourceUtil.saveRecord(this, resManager, buildSaveName(slotName, _profileId, _difficulty), 11,
					0, NO_KEY);
		}

		if (_restored && _savedObjectId != -1) {
			final GameManager remote = (GameManager) resManager.getResourceData(_savedObjectId);

			// When the resource holds nothing yet, a copy of this manager is stored; otherwise
			// this instance is attached to the existing id.
			if (remote == null) {
				resManager.storeResource(_savedObjectId, this.copy(), 2);
			} else {
				resManager.attachObject(_savedObjectId, this, 2);

				// _lastVersion is updated from the remote only once a sync has set it. While it is
				// still -1 it is left alone, so the next syncLinked still sees a different count
				// and merges.
				if (_lastVersion >= 0) {
					_lastVersion = remote.getUpdateCount();
				}
			}

			objRefreshed = true;
		}

		if (loadResult || objRefreshed) {
			markDirty(false);
		}

		return loadResult || objRefreshed;
	}

	public void setListener(final AnalyticsSession displayState) {
		_displayState = displayState;
	}

	/**
	 * Matching doubles as merging: any GameManager is merged into this one, which bumps the update
	 * count, and counts as a match. Other types are left alone.
	 */
	@Override
	public boolean matches(final Matchable o) {
		if (o instanceof GameManager) {
			mergeFrom((GameManager) o);
			return true;
		}

		return false;
	}

	/**
	 * A new listener is bound to the shared settings bag; null just clears the field without any
	 * further call.
	 */
	public void setStatusListener(final LifeBank listener) {
		this._statusListener = listener;
		if (listener != null) {
			listener.bindStore(getSettings());
		}
	}

	/**
	 * Uses the same record arguments, 0 and NO_KEY, as toSaveBytes.
	 */
	final boolean readFromBytes(final byte[] records) {
		return ResourceUtil.readRecord(this, 0, NO_KEY, records);
	}

	@Override
	public ResourceInfo getResourceInfo() {
		return null;
	}

	/**
	 * Sets both flags to the same value: true asks writeToSlot for a local save and a linked push,
	 * and false clears both.
	 */
	protected final void markDirty(final boolean changed) {
		setDirtyFlags(changed, changed);
	}

	protected void setDirtyFlags(final boolean changed, final boolean restored) {
		this._changed = changed;
		this._restored = restored;
	}

	public final void setSelection(final Choice setup, final int selectedIndex) {
		this._pendingLevel = setup;
		_selectedIndex = selectedIndex;
	}

	/**
	 * The tutorial picked from a tutorials list for the next level entry, or null.
	 */
	public final Choice getSelection() {
		return _pendingLevel;
	}

	@Override
	public void readState(final DataInput in) throws IOException {
		RecordIO.readAll(this, in);
	}

	public void refreshLinked() {
		// Link to remote resource object (if synchronization is requested)
		syncLinked();
	}

	/**
	 * releaseSession needs a non-null session, hence the check before closing a still-open one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (_activeSession != null) {
			releaseSession();
		}
	}

	/**
	 * Merges only when the remote update count differs from the last one seen. It sets _changed
	 * but not _restored, so the next writeToSlot writes locally without pushing the merged state
	 * back. A failed cast also falls into the catch.
	 */
	protected void syncLinked() {
		if (_savedObjectId != -1) {
			try {
				// getOwner().getSession() is the resource bank, not the game session held in
				// _activeSession.
				final GameManager remote = (GameManager) getOwner().getSession().getResourceData(_savedObjectId);
				if (remote != null) {
					final int otherVersion = remote.getUpdateCount();
					if (_lastVersion != otherVersion) {
						mergeFrom(remote);
						_lastVersion = otherVersion;
						setDirtyFlags(true, false);
					}
				}
			} catch (Exception exception) {
				// Sync failures are ignored.
			}
		}
	}

	/**
	 * Every state change is forwarded to the status listener after the base handling.
	 */
	@Override
	protected void onStateChanged(final int state) {
		super.onStateChanged(state);

		if (_statusListener != null) {
			_statusListener.onIntValue(state);
		}
	}

	/**
	 * Flag bit 1 goes to createSession first, where LevelSetManager turns it into level id -2, and
	 * is then applied to the new session. A stats sink is attached only to sessions with no
	 * callback that are not yet activated, matching onSessionComplete, which reports stats only
	 * for sessions without a callback.
	 */
	public void startSession(final int flags) {
		_activeSession = createSession(flags);
		_needsRefresh = false;

		if ((flags & 1) != 0) {
			_activeSession.setAt(3, 2);
		}

		if (_displayState != null) {
			if (!_activeSession.hasCallback() && !_activeSession.isActivated()) {
				_activeSession.setStatsSink(_displayState);
			}
		}
	}

	@Override
	public void writeBody(final DataOutput out) throws IOException {
		// Writes the section marked 0 holding the difficulty. readBody's version 0 branch reads it
		// back, and LevelSetManager appends its own sections after it.
		RecordIO.writeLength(out, 0);
		out.writeInt(_difficulty);
	}

	final byte[] toSaveBytes() {
		return ResourceUtil.serializeRecord(this, 0, NO_KEY);
	}

	public final Quota buildRound(final AppEngine engine, final GameLevel2 level) {
		// Selectable levels always use difficulty 0; others use the stored difficulty. The round
		// then takes the engine's feature-set and skip-splash states.
		final int difficulty = level.isSelectable() ? 0 : _difficulty;

		final Quota config = newRoundFor(engine, level, difficulty);
		config.setFlags(engine.isFeatureSetReady(), engine.shouldSkipSplash());

		return config;
	}

	/**
	 * Only values from 0 to getMaxDifficulty are assigned. Because the base maximum is 0, a
	 * subclass must override getMaxDifficulty before any higher saved difficulty is accepted. An
	 * invalid value is reported and not stored.
	 */
	@Override
	public void readBody(final DataInput in, final int version) throws IOException {
		if (version == 0) {
			final int difficulty = in.readInt();
			if (difficulty >= 0 && difficulty <= getMaxDifficulty()) {
				_difficulty = difficulty;
			} else {
				Log.failIllegalState("GameManager", "readData", "Invalid difficulty: " + difficulty);
			}
		}
	}

	protected Quota newRoundFor(final AppEngine e, final GameLevel2 shape, final int difficulty) {
		final int viewMode = computeRoundFlags(e);
		return new Quota(difficulty, viewMode, -1);
	}

	public abstract BaseValue getDefaultLevel();

	public abstract BaseValue getLevelAt(int index);

	/**
	 * Requires an active session. A session with no last state yet is moved to state 5 first; then
	 * ensureFailed and destroy run, and the field is cleared so getSession returns null.
	 */
	public void releaseSession() {
		if (!_activeSession.hasLastState()) {
			_activeSession.tryEnterState(5);
		}

		_activeSession.ensureFailed();

		_activeSession.destroy();
		_activeSession = null;

		_needsRefresh = false;
	}

	/**
	 * Null when the game gave no named targets (Level hands on its static targets, which nothing
	 * sets when no leaderboards are defined).
	 */
	protected NamedTarget findNamedItem(final String name) {
		if (_namedItems == null) {
			return null;
		}
		return (NamedTarget) NamedLookup.findNamedInArray(_namedItems, name, 0);
	}

	protected final LevelListener[] getTiles() {
		return _levelData.getGroupItems();
	}

	public final AdAttempt[] getLayers() {
		return _layers;
	}

	public final int getDifficulty() {
		return _difficulty;
	}

	public int getMaxDifficulty() {
		return 0;
	}

	protected final GameScreenBase getGame() {
		return (GameScreenBase) getOwner();
	}

	public final int getProfileId() {
		return _profileId;
	}

	public final GameLevel getSession() {
		return _activeSession;
	}

	/**
	 * Returns null without a session. Otherwise the session's world is imaged with the session's
	 * own round config, not a fresh buildRound.
	 */
	public IntPairSet getSessionInfo() {
		if (_activeSession == null)
			return null;

		return _activeSession.getWorld().createImage(
				getOwner().getAuxiliary(),
				_activeSession.getConfig());
	}

	protected final GameEventListener[] getEffects() {
		return _levelData.getSectionItems();
	}

	public final LifeBank getStatusListener() {
		return _statusListener;
	}

	public final int getUpdateCount() {
		return _updateCount;
	}

	/**
	 * Returns 1 or 0. Once the feature set is ready, the result is 1 unless the input manager has
	 * bit 1 set; before that, only a TV platform gives 1.
	 */
	protected final int computeRoundFlags(final AppEngine engine) {
		final BitFlags screenLayout = engine.getInputManager();

		boolean fullAccess;
		if (engine.isFeatureSetReady()) {
			if (screenLayout.containsAny(1)) {
				fullAccess = false;
			} else {
				fullAccess = true;
			}
		} else {
			fullAccess = engine.isTvPlatform();
		}

		return fullAccess ? 1 : 0;
	}

	@Override
	public void writeState(final DataOutput out) throws IOException {
		RecordIO.writeAll(this, out);
	}

	public abstract Quota createRound(AppEngine e);

	public int getExtraCount() {
		return 0;
	}

	/**
	 * Flag 0x10 loads the settings bag, adds bit 1 when the level id equals the stored LEVEL/INTID
	 * value, and reads the comma-separated TutorialsCompleted names to skip. Bits 2, 4 and 0x10
	 * then choose which collectors run. For flags 0x14 on the stored level, flags become 0x15, and
	 * the tutorial and extra collectors run with the bag. Returns null instead of an empty list.
	 */
	public final ObjectBlockList collectLevelItems(final GameLevel2 level, int flags) {
		ObjectBlockList result = null;
		PropertyBag bag = null;
		String[] saved = null;

		if ((flags & 0x10) != 0) {
			bag = getSettings();
			if (bag.getIntOr(LevelProgress.buildKey("LEVEL", "INTID"), -1) == level.getId()) {
				flags |= 1;
			}

			saved = bag.getStringArray("TutorialsCompleted", ',');
		}

		final ObjectBlockList allItems = new ObjectBlockList(16, 32);

		if ((flags & 2) != 0) {
			collectMatching(allItems, level, bag, flags, saved);
		}

		if ((flags & 4) != 0) {
			collectFromSet(allItems, level, bag, flags, saved);
		}

		if ((flags & 0x10) != 0) {
			collectExtra(allItems, level, bag, flags, saved);
		}

		if (allItems.size() != 0) {
			allItems.trimToSize();
			result = allItems;
		}

		return result;
	}

	static IndexComparator factory;

	/**
	 * The null key passed to every record load, save, read and serialize call here.
	 */
	private static final String NO_KEY = null;

	/**
	 * Count of merges into this manager; syncLinked compares it and writeToSlot copies it into
	 * _lastVersion.
	 */
	private int _updateCount;

	private final PropertyBag _settings;

	private final AccountGroup _levelData;
	private final AdAttempt[] _layers;
	private final NamedTarget[] _namedItems;
	/**
	 * Both feed buildSaveName. A profile id of 0 adds no slot key, so the default profile uses the
	 * shorter name.
	 */
	private int _profileId = 0;
	private int _difficulty = 0;
	private final PurchaseManager _flags;
	/**
	 * Linked resource id from loadFromSlot, or -1 when there is none; it gates the push in
	 * writeToSlot and the merge in syncLinked.
	 */
	private int _savedObjectId = -1;
	/**
	 * Remote update count last merged, or -1 before the first merge.
	 */
	private int _lastVersion = -1;

	private AnalyticsSession _displayState;
	private LifeBank _statusListener;
	private Choice _pendingLevel;
	private int _selectedIndex = 0;

	private GameLevel _activeSession;
	private boolean _needsRefresh;
	/**
	 * _changed requests a local record save; _restored requests a push to the linked object.
	 */
	private boolean _changed;
	private boolean _restored;
}
