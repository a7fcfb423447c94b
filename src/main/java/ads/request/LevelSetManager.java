/*
 * Extends the game manager with an array of level groups and a cursor of current group and level.
 * Level ids are packed by the shared GridIndexer into type, group and level coordinates. Unlocking
 * starts from each group's first level and spreads through unlockLevel and unlockNeighbours,
 * following either explicit link lists or the next level in order, while markAvailable decides
 * which groups are open. A finished session with a better score updates the best score, marks the
 * state dirty, notifies reward listeners and records newly opened groups in settings. The save
 * body adds one record per group, closed by a terminator id, and then the current group index.
 */
package ads.request;

import ads.config.AppEngine;
import ads.render.FlagUtils;
import ads.sort.CloneUtil;
import ads.sort.Sink;
import ads.trajectory.StoreProducts;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.account.AccountGroup;
import app.property.PropertyBag;
import app.resource.ResourceInfo;
import app.serial.RecordIO;
import app.store.PurchaseManager;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class LevelSetManager extends GameManager {

	public LevelSetManager(final MapLoaderBase stage, final PropertyBag settings,
			final AccountGroup tiles, final AdAttempt[] layers, final NamedTarget[] namedItems, final PurchaseManager flags, final LevelGroup[] levels) {
		super(stage, settings, tiles, layers, namedItems, flags);

		_levelSets = levels;
	}

	/**
	 * Unlike the base fields, the level groups go into a new array filled by
	 * CloneUtil.cloneAllItems, so the copy does not share the source's array. The playable-count
	 * cache starts over at -1.
	 */
	public LevelSetManager(final LevelSetManager that) {
		super(that);
		_levelSets = (LevelGroup[]) CloneUtil.cloneAllItems(that._levelSets, new LevelGroup[that._levelSets.length]);
		_currentSet = that._currentSet;
		_currentLevelIndex = that._currentLevelIndex;
	}

	/**
	 * Distribute score value across multiple level sets.
	 *
	 * @param levels  The level sets.
	 * @param start   The index of the first element to update.
	 * @param end     The index of the last element to update (exclusive).
	 * @param weights The relative weight values.
	 */
	protected static void distributeScore(
			final LevelGroup[] levels,
			final int start,
			final int end,
			final float[] weights) {

		// Gives each group in [start, end) a depth equal to its weight times the total count of
		// all earlier groups lacking flag 1, rounded up. Groups with flag 1 neither get a depth
		// nor add to the total, and weights are indexed from start. With totals 10, 20 and 30,
		// start 1, end 3 and weights 0.5 and 0.5, group 1 gets ceil(0.5 × 10) = 5 and group 2 gets
		// ceil(0.5 × 30) = 15.
		int scoreLeft = 0;

		for (int i = 0; i < end; i++) {
			final LevelGroup group = levels[i];

			if (!group.containsAny(1)) {
				if (i >= start) {
					group.setDepth((int) Math.ceil(weights[i - start] * scoreLeft));
				}

				scoreLeft += group.getTotalCount();
			}
		}
	}

	public static GridIndexer getLevelSetFactory() {
		return (GridIndexer) factory;
	}

	/**
	 * Flags the level with 1, stores restore through setLocked, then spreads to its neighbours. A
	 * level already flagged is entered again only when restore is true and isLocked is false,
	 * which stops the recursion through unlockNeighbours from revisiting settled levels.
	 */
	private void unlockLevel(final int levelSetIndex, final int levelIndex, final boolean restore, final int flags) {
		final GameLevel2 level = getLevelAt(levelSetIndex, levelIndex);

		if (!level.containsAny(1) || (restore && !level.isLocked())) {
			level.set(1);
			level.setLocked(restore);

			unlockNeighbours(level, levelSetIndex, levelIndex, restore, flags);
		}
	}

	/**
	 * The array position doubles as the level index in the packed id, so shapes[i] gets the id for
	 * (type, levelSet, i) for each i from index up to index + count - 1.
	 */
	public static void fillLevelIds(final int type, final int levelSet, final GameLevel2[] shapes, int index,
			final int count) {

		final GridIndexer factory = getLevelSetFactory();
		final int end = index + count;

		while (index < end) {
			shapes[index].setType(factory.toIndex(type, levelSet, index));
			index++;
		}
	}

	public final void setLevel(final int index) {
		setLevelWithRefresh(index, false);
	}

	/**
	 * Only a refresh marks the state dirty; setLevel stores the index silently.
	 */
	public final void setLevelWithRefresh(final int index, final boolean refresh) {
		if (refresh) {
			markDirty(true);
		}

		_currentLevelIndex = index;
	}

	/**
	 * Switching to a different group marks the state dirty; either way the level index is reset to
	 * 0 without marking dirty again.
	 */
	public final void setLevelSet(final int index) {
		if (index != _currentSet) {
			markDirty(true);
		}

		_currentSet = index;
		setLevel(0);
	}

	/**
	 * Recomputes unlocks from scratch. Each group's first level is unlocked with restore true only
	 * for groups that markAvailable reports. The skeleton_key_master flag passes bit 1, so
	 * unlockNeighbours opens the following levels even without a grade. If the current group then
	 * reports isFirstLocked false, the cursor falls back to group 0.
	 */
	protected final void refreshUnlocks() {
		final int levelSetCount = getLevelSetCount();
		final IntBlockList availableSet = new IntBlockList(levelSetCount, 0);

		markAvailable(availableSet);
		final boolean allKeys = hasFlag("skeleton_key_master");

		for (int setIndex = 0; setIndex < levelSetCount; setIndex++) {
			unlockLevel(setIndex, 0, availableSet.contains(setIndex), allKeys ? 1 : 0);
		}

		if (!getLevelSet(getCurrentSetIndex()).isFirstLocked()) {
			setLevelSet(0);
		}
	}

	/**
	 * The current level must be a GradedLevel, or the cast throws.
	 */
	public boolean completeTutorial() {
		if (((GradedLevel) getCurrentLevel()).initGrade()) {
			markDirty(true);
			return true;
		}

		return false;
	}

	/**
	 * The other manager must be a LevelSetManager. After the base merge has bumped the update
	 * count, groups are merged pairwise by index up to the shorter array.
	 */
	@Override
	public void mergeFrom(final GameManager o) {
		super.mergeFrom(o);

		final LevelSetManager that = (LevelSetManager) o;
		final LevelGroup[] setA = _levelSets;
		final LevelGroup[] setB = that._levelSets;
		final int count = Math.min(setA.length, setB.length);

		for (int i = 0; i < count; i++) {
			setA[i].mergeLevels(setB[i]);
		}
	}

	@Override
	protected GameLevel createSession(final int flags) {
		final int levelId;
		// Flag bit 1 selects level id -2, otherwise -1; the new session receives this manager
		// along with the id.
		if ((flags & 1) != 0) {
			levelId = -2;
		} else {
			levelId = -1;
		}

		return (GameLevel) getOwner().newObjectWith(2001, levelId, this);
	}

	/**
	 * Only a finished, improved score changes progress. Before-stats must be taken before
	 * setBestScore and after-stats after it. When the score did not improve, both are passed as
	 * null to the reporter.
	 */
	@Override
	protected void onSessionComplete() {
		final GameLevel session = getSession();
		SampleStats beforeStats = null;
		SampleStats afterStats = null;

		if (canFinishLevel(session)) {
			final GradedLevel level = (GradedLevel) session.getWorld();

			final int newScore = session.getTotalScore();
			final int oldScore = level.getBestScore();

			if (newScore > oldScore) {
				final int levelSetCount = getLevelSetCount();

				final IntBlockList levelSetsBefore = new IntBlockList(levelSetCount, 0);
				markAvailable(levelSetsBefore);

				final GridIndexer setFactory = getLevelSetFactory();
				// The group index is the Y coordinate of the level's packed id.
				final LevelGroup levelSet = getLevelSet(setFactory.getY(level.getId()));

				// Stats of the level set before and after the score update.
				beforeStats = new SampleStats(levelSet.getTitle());

				levelSet.visitAll(beforeStats);
				level.setBestScore(newScore);
				markDirty(true);

				afterStats = new SampleStats(levelSet.getTitle());
				levelSet.visitAll(afterStats);

				applyRewards(level, oldScore, newScore, afterStats);

				final IntBlockList levelSetsAfter = new IntBlockList(levelSetCount, 0);
				markAvailable(levelSetsAfter);
				// Newly opened groups are sought only when the available list grew. The
				// addDifference result is stored comma-joined under LevelSetsUnlockedNew only when
				// it is non-empty.
				if (levelSetsAfter.size() > levelSetsBefore.size()) {
					final IntBlockList levelSetsRestored = new IntBlockList(levelSetCount, 0);
					levelSetsRestored.addDifference(levelSetsBefore, levelSetsAfter);

					if (levelSetsRestored.size() > 0) {
						getSettings().setIntArray("LevelSetsUnlockedNew", levelSetsRestored.toArray(), ',');
					}
				}
			}
		}

		// Sessions with a callback report no stats. When their last state is 6, the callback's
		// name is added once to TutorialsCompleted, and collectLevelItems later skips tutorials
		// with those names.
		if (session.hasCallback()) {
			final Choice setup = session.getCallback();

			if (session.getLastState() == 6) {
				final String itemName = setup.getName();

				if (itemName != null) {
					getSettings().addUniqueString("TutorialsCompleted", itemName, ',');
				}
			}
		} else {
			final LevelProgress reporter = session.getProgress();
			if (reporter != null) {
				reporter.recordGameEnd(
						session,
						beforeStats,
						afterStats,
						getLayers(),
						getTiles());
			}
		}
	}

	@Override
	public ResourceInfo getResourceInfo() {
		// Sums stats over every group; sumRows is shown as the score and sumSpan as the grades.
		final SampleStats result = new SampleStats(null);
		applyToRange(result, 0, getLevelSetCount());

		final ResourceInfo ri = new ResourceInfo();
		ri.path = "Score: " + result.sumRows + ", ResultGrades: " + result.sumSpan;

		return ri;
	}

	/**
	 * Order matters: the base sync merges any newer remote state first, then every group resets
	 * its levels, and refreshUnlocks recomputes unlocks from the merged grades.
	 */
	@Override
	public void refreshLinked() {
		super.refreshLinked();

		refreshLevelSets();

		refreshUnlocks();
	}

	protected void refreshLevelSets() {
		final int levelSetCount = getLevelSetCount();

		for (int i = 0; i < levelSetCount; i++) {
			getLevelSet(i).resetLevels();
		}
	}

	/**
	 * The offset is added to both coordinates, so a level at group 2, position 4 with offset 1 is
	 * named "LevelSet:3 Level:5".
	 */
	public String formatLevelName(final GameLevel2 shape, final int levelSetValue) {
		final GridIndexer factory = getLevelSetFactory();
		final int index = shape.getId();

		return "LevelSet:" + (factory.getY(index) + levelSetValue)
				+ " Level:" + (levelSetValue + factory.getX(index));
	}

	/**
	 * Without flag 512 the index is only wrapped. With it, -1 (no completed level) becomes the
	 * origin index. Otherwise the level after the given one is chosen when isLocked reports true
	 * for it, the first locked level of the last playable group is chosen when there is no next
	 * level, and in any other case the given index is kept.
	 */
	public BaseValue resolveLevel(int index) {
		if (containsAny(512)) {
			if (index == -1) {
				index = getLevelSetFactory().getOriginIndex();
			} else {
				final int nextIndex = findNextLevel(index);

				if (nextIndex == -1) {
					index = findFirstLocked();
				} else if (getLevelAtIndex(nextIndex).isLocked()) {
					index = nextIndex;
				}
			}
		}

		return new ShapeId(index);
	}

	public final int countPlayable(final int setType, final int setMask, final ObjectBlockList into) {
		final LevelGroup[] setGroup = _levelSets;
		return FlagUtils.countMatching(setGroup, setType, setMask, 0, setGroup.length, null);
	}

	public final GameLevel2 getCurrentLevel() {
		return _levelSets[_currentSet].getLevel(_currentLevelIndex);
	}

	public GameLevel2 getLevelAtIndex(final int index) {
		final GridIndexer factory = getLevelSetFactory();
		return getLevelAt(factory.getY(index), factory.getX(index));
	}

	public final GameLevel2 getLevelAt(final int levelSetIndex, final int levelIndex) {
		return _levelSets[levelSetIndex].getLevel(levelIndex);
	}

	/**
	 * When the current group has no focus (-1), the cursor's level is used.
	 */
	public GameLevel2 getNextLevel() {
		final LevelGroup levelSet = getCurrentSet();
		final int focusIndex = levelSet.getFocusIndex();

		return focusIndex != -1 ? levelSet.getLevel(focusIndex) : getCurrentLevel();
	}

	/**
	 * Scans the playable groups from last to first, and each group's levels from getIndex() - 1
	 * down. Returns the packed id of the first level with a grade, or -1 when none has one;
	 * getDefaultLevel passes that result to resolveLevel.
	 */
	public final int findLastCompleted() {
		for (int setIndex = getPlayableSetCount() - 1; setIndex >= 0; setIndex--) {
			final LevelGroup set = getLevelSet(setIndex);

			for (int shapeIndex = set.getIndex() - 1; shapeIndex >= 0; shapeIndex--) {
				final GameLevel2 level = set.getLevel(shapeIndex);

				if (level.hasGrade()) {
					return level.getId();
				}
			}
		}

		return -1;
	}

	@Override
	public BaseValue getDefaultLevel() {
		return resolveLevel(findLastCompleted());
	}

	@Override
	public BaseValue getLevelAt(final int index) {
		// The factory converts the offset into a packed id before resolving.
		return resolveLevel(getLevelSetFactory().fromOffset(index));
	}

	public final int getCurrentLevelIndex() {
		return _currentLevelIndex;
	}

	/**
	 * Looks only at the last playable group. If searchLevels finds no match there, the level at
	 * getIndex() - 1 is returned, so that group needs getIndex() of at least 1.
	 */
	public final int findFirstLocked() {
		final LevelGroup set = getLevelSet(getPlayableSetCount() - 1);
		final ObjectBlockList tmp = new ObjectBlockList(1, 0);
		final GameLevel2 level;

		set.searchLevels(4, 1, tmp);

		if (tmp.size() > 0) {
			level = (GameLevel2) tmp.firstElement();
		} else {
			level = set.getLevel(set.getIndex() - 1);
		}

		return level.getId();
	}

	/**
	 * Keeps the Z coordinate and steps X within the group, rolling over to position 0 of the next
	 * playable group. For a group whose getIndex() is 5, X 3 becomes 4 and X 4 moves to the next
	 * group; in the last playable group, X 4 returns -1.
	 */
	public final int findNextLevel(final int currentIndex) {
		final GridIndexer indexer = getLevelSetFactory();
		final int shapeType = indexer.getZ(currentIndex);
		int levelSetIndex = indexer.getY(currentIndex);
		int levelIndex = indexer.getX(currentIndex);

		if (levelIndex < getLevelSet(levelSetIndex).getIndex() - 1) {
			levelIndex++;
		} else if (levelSetIndex < getPlayableSetCount() - 1) {
			levelIndex = 0;
			levelSetIndex++;
		} else {
			return -1;
		}

		return indexer.toIndex(shapeType, levelSetIndex, levelIndex);
	}

	public final LevelGroup getCurrentSet() {
		return _levelSets[_currentSet];
	}

	public final LevelGroup getLevelSet(final int index) {
		return _levelSets[index];
	}

	public final int getCurrentSetIndex() {
		return _currentSet;
	}

	/**
	 * Adds indices in sorted order without duplicates: every group when flag 256 is set, otherwise
	 * only group 0. refreshUnlocks and onSessionComplete compare these results.
	 */
	protected void markAvailable(final IntBlockList availableSet) {
		if (containsAny(256)) {
			final int levelSetCount = getLevelSetCount();

			for (int i = 0; i < levelSetCount; i++) {
				if (!availableSet.contains(i)) {
					availableSet.addSorted(i);
				}
			}
		} else if (!availableSet.contains(0)) {
			availableSet.addSorted(0);
		}
	}

	protected void applyKeys(final IntBlockList availableSet) {
		// Either skeleton key opens every group; otherwise group i opens only with its own indexed
		// levelset_key_open purchase.
		final boolean allKeys = hasFlag("skeleton_key_master") || hasFlag("skeleton_key_levelset");
		final int levelSetCount = getLevelSetCount();

		for (int i = 0; i < levelSetCount; i++) {
			if (allKeys || hasFlag(StoreProducts.indexedKey("levelset_key_open", i))) {
				if (!availableSet.contains(i)) {
					availableSet.addSorted(i);
				}
			}
		}
	}

	/**
	 * Opens groups in order while the total grades over all groups (sumSpan) reach each group's
	 * depth, as set by distributeScore, and stops at the first group that does not. With a total
	 * of 12 and depths 0, 10, 15 and 5, groups 0 and 1 open, and group 3 stays closed despite its
	 * lower depth.
	 */
	protected void applyScoreUnlocks(final IntBlockList availableSet) {
		final SampleStats previousStats = new SampleStats(null);
		final int levelSetCount = getLevelSetCount();

		applyToRange(previousStats, 0, levelSetCount);

		for (int i = 0; i < levelSetCount; i++) {
			final LevelGroup set = getLevelSet(i);
			if (previousStats.sumSpan < set.getDepth()) {
				break;
			}

			if (!availableSet.contains(i)) {
				availableSet.addSorted(i);
			}
		}
	}

	public final int getLevelSetCount() {
		return _levelSets.length;
	}

	/**
	 * Computed by countPlayable on first use and reused after that; -1 means not yet computed.
	 */
	public final int getPlayableSetCount() {
		if (_cachedLevelCount == -1) {
			_cachedLevelCount = countPlayable(1, 2, null);
		}

		return _cachedLevelCount;
	}

	/**
	 * Looks at group 0 only. With completedCount 2, an ungraded level 2 gives 0, a graded level 2
	 * gives 3, and graded levels 2 and 3 give 4. getLevel must accept completedCount + 1.
	 */
	protected int nextUnlockOffset(final int completedCount) {
		final LevelGroup tutorialSet = getLevelSet(0);

		int unlockOffset = 0;

		if (tutorialSet.getLevel(completedCount).hasGrade()) {
			unlockOffset = completedCount + 1;

			if (tutorialSet.getLevel(unlockOffset).hasGrade()) {
				return completedCount + 2;
			}
		}

		return unlockOffset;
	}

	/**
	 * A session counts as finished only in last state 6, and never for a world whose id is the
	 * excluded constant.
	 */
	protected boolean canFinishLevel(final GameLevel session) {
		boolean result = false;

		if (session.getWorld().getId() != 589505315) {
			if (session.getLastState() == 6) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * A grade of -1 marks the last level; the current level must be a GradedLevel.
	 */
	public boolean isLastLevel() {
		return ((GradedLevel) getCurrentLevel()).getGrade() == -1;
	}

	public void moveLevelInSet(final int shapeScore, final int levelSetValue, final int oldIndex,
			final int newIndex) {
		_levelSets[levelSetValue].moveLevel(oldIndex, newIndex);
	}

	/**
	 * Neighbours are opened with restore true only when this level was opened that way and it
	 * either has a grade or flag bit 1 (a skeleton key) was passed. With flag 64, each packed id
	 * in the level's value list is unlocked. Otherwise the next level in the group is unlocked,
	 * and with flag 128 the last level of a group leads to the first level of the next group.
	 */
	protected void unlockNeighbours(final GameLevel2 inst, final int levelSetIndex, final int levelIndex,
			final boolean restore, final int flags) {
		final boolean shouldUnlock = restore && (inst.hasGrade() || (flags & 1) != 0);

		if (containsAny(64)) {
			final int valueCount = inst.getValueCount();

			if (valueCount > 0) {
				final GridIndexer setFactory = getLevelSetFactory();

				for (int vi = 0; vi < valueCount; vi++) {
					final int t = inst.getValue(vi);
					unlockLevel(setFactory.getY(t), setFactory.getX(t), shouldUnlock, flags);
				}
			}
		} else {
			final LevelGroup currentLevelSet = _levelSets[levelSetIndex];

			if (levelIndex < currentLevelSet.getLevelCount() - 1) {
				unlockLevel(levelSetIndex, levelIndex + 1, shouldUnlock, flags);
			} else if (containsAny(128)) {
				if (levelSetIndex < _levelSets.length - 1) {
					unlockLevel(levelSetIndex + 1, 0, shouldUnlock, flags);
				}
			}
		}
	}

	/**
	 * Skipped for levels with flag 32 or when there are no effect listeners. Each listener gets up
	 * to three updates: the level's summary target with the new score, the group's label target
	 * with the group's sumRows after the update, and the group's subtitle target with the level's
	 * screen index. A name with no matching target sends nothing.
	 */
	protected void applyRewards(
			final GradedLevel level,
			final int previousStars,
			final int newStars,
			final SampleStats afterStats) {

		if (!level.containsAny(32)) {
			final GameEventListener[] sequenceGroup = getEffects();
			if (sequenceGroup != null) {

				final int int_id = level.getId();

				final GridIndexer setFactory = getLevelSetFactory();
				final LevelGroup beforeSet = getLevelSet(setFactory.getY(int_id));

				final String scoreName;
				final NamedTarget scoreElem;
				final String levelCompleteName;
				final NamedTarget levelCompleteElem;
				final String elemName;

				final NamedTarget elem;
				final int levelValue;

				// Update score for the shape itself.
				scoreName = level.getSummary();
				scoreElem = scoreName == null ? null : findNamedItem(scoreName);

				// Total for the level set the shape belongs to.
				levelCompleteName = beforeSet.getLabel();
				levelCompleteElem = levelCompleteName == null ? null : findNamedItem(levelCompleteName);

				// Screen index of the shape.
				elemName = beforeSet.getSubtitle();
				if (elemName == null) {
					elem = null;
					// The MIN_VALUE placeholder is never sent, since elem is null on this branch.
					levelValue = Integer.MIN_VALUE;
				} else {
					elem = findNamedItem(elemName);
					levelValue = setFactory.toScreenIndex(int_id);
				}

				for (int i = 0; i < sequenceGroup.length; i++) {
					final GameEventListener target = sequenceGroup[i];

					if (scoreElem != null) {
						target.onItemUpdate(scoreElem, newStars);
					}

					if (levelCompleteElem != null) {

						target.onItemUpdate(levelCompleteElem, afterStats.sumRows);
					}

					if (elem != null) {
						target.onItemUpdate(elem, levelValue);
					}
				}
			}
		}
	}

	// Visits 'end' level sets starting at index 'start'.
	public final void applyToRange(final Sink target, final int start, final int end) {
		final LevelGroup[] set = this._levelSets;

		// Callers here pass start 0, where end equals the number of groups visited.
		for (int i = start, n = start + end; i < n; i++) {
			set[i].visitAll(target);
		}
	}

	@Override
	public void writeBody(final DataOutput out) throws IOException {
		// Layout after the base section: marker 1, then each group's index followed by its record,
		// then the terminator id, then marker 2 and the current group index. readBody relies on
		// the terminator to know where the group records end.
		super.writeBody(out);
		RecordIO.writeLength(out, 1);
		for (int setIndex = 0; setIndex < _levelSets.length; setIndex++) {
			out.writeInt(setIndex);
			RecordIO.writeAll(_levelSets[setIndex], out);
		}

		out.writeInt(589505315);
		RecordIO.writeLength(out, 2);
		out.writeInt(_currentSet);
	}

	@Override
	public void readBody(final DataInput in, final int version) throws IOException {
		// Each section comes back here by version: 1 reads tagged group records until the
		// terminator, 2 restores the current group (falling back to 0 when out of range), and any
		// other version goes to the base. A tag with no matching group is read into a throwaway
		// copy of group 0, so its bytes are still consumed and the stream stays aligned.
		if (version == 1) {
			while (true) {
				final int tag = in.readInt();

				if (tag == 589505315) {
					break;
				}

				final LevelGroup data;
				if (tag < 0 || tag >= _levelSets.length) {
					data = (LevelGroup) _levelSets[0].copy();
				} else {
					data = _levelSets[tag];
				}

				RecordIO.readAll(data, in);
			}
		} else if (version != 2) {
			super.readBody(in, version);
		} else {
			final int index = in.readInt();
			_currentSet = (index < 0 || index >= _levelSets.length) ? 0 : index;
		}
	}

	@Override
	public Quota createRound(final AppEngine e) {
		// A running session's own config takes precedence over a fresh round for the cursor's
		// level.
		final GameLevel level = getSession();
		if (level != null) {
			return level.getConfig();
		}

		return buildRound(e, getCurrentLevel());
	}

	static {
		// Installs the shared factory when this class initializes, so the cast in
		// getLevelSetFactory holds.
		setFactory(new GridIndexer());
	}

	/**
	 * The level groups; their count is fixed at construction and bounds every index check here.
	 */
	private final LevelGroup[] _levelSets;
	private int _cachedLevelCount = -1;
	/**
	 * Cursor of group and level; only the group index is saved, as section 2 of the body.
	 */
	private int _currentSet = 0;
	private int _currentLevelIndex = 0;
}
