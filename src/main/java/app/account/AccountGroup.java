/*
 * Collects account provider views made by a platform factory and sorts each into capability lists
 * (invite, leaderboard, achievement, cloud, multi-user) that back the typed getters, while
 * Matchable providers also join the filter list. Lifecycle calls and integer ticks are forwarded
 * to every entry in load order. Profiles post ScreenState events through postEvent into a queue.
 * onIntValue first forwards the value to each entry and then drains that queue, whose handler is
 * this object, so queued states reach registered ScreenHandler listeners through handle.
 */
package app.account;

import ads.config.AppEngine;
import ads.config.PlatformFactory;
import ads.render.BitFlags;
import ads.request.GameEventListener;
import ads.request.GameManager;
import ads.request.LevelListener;
import ads.request.ShapeId;
import ads.sort.Disposable;
import ads.sort.IntListener;
import ads.trajectory.GameScreenBase;
import ads.trajectory.GameState;
import ads.util.ObjectBlockList;
import app.pool.ItemHandler;
import app.pool.ItemQueue;
import app.pool.PooledItem;
import app.resid.NamedLookup;
import app.resource.CloudResourceLoader;
import app.resource.ResourceLoader;

public class AccountGroup extends BitFlags
		implements Disposable, IntListener, ItemHandler {

	/**
	 * Flag bit set by the constructor; getFilterCount reports filters only while it is set.
	 */
	final static int NUM  		= 1;

	/**
	 * All loaded providers in load order. The lists below hold subsets of these chosen by
	 * capability flags, so one provider may appear in several.
	 */
	private ObjectBlockList entries = new ObjectBlockList(4, 4);
	private ObjectBlockList filters = new ObjectBlockList(4, 4);
	private ObjectBlockList primaryEntries = new ObjectBlockList(4, 4);
	private ObjectBlockList emailEntries = new ObjectBlockList(2, 4);
	private ObjectBlockList groupEntries = new ObjectBlockList(2, 4);
	private ObjectBlockList holders = new ObjectBlockList(1, 2);
	private ObjectBlockList sectionEntries = new ObjectBlockList(1, 2);

	/**
	 * ScreenHandler objects that receive drained events; addListener keeps this list free of
	 * duplicates.
	 */
	private final ObjectBlockList listeners = new ObjectBlockList(2, 2);

	private final AppEngine session;
	private final ItemQueue dispatcher;

	public AccountGroup(AppEngine session, Matchable filter) {

		this.session = session;

		set(NUM);

		// Posted states wait here until onIntValue drains them, and this object is the queue's
		// handler, so delivery happens on that tick rather than at post time.
		dispatcher = new ItemQueue(16);
		dispatcher.setHandler(this);

		// A null filter is allowed and is simply not registered.
		if (filter != null) {
			addFilter(filter);
		}
	}

	private void loadProvider(PlatformFactory factory, AppEngine session, String igName) {
		// The factory may return null for a provider it cannot create, in which case nothing is
		// added to any list.
		AbstractSocialView room = factory.createAssetLoader(session, igName);
		if (room != null) {
			entries.add(room);
			// A provider that is also Matchable doubles as a filter, placed after any filter
			// passed to the constructor.
			if (room instanceof Matchable) {
				addFilter((Matchable) room);
			}
			if (room.isInvitingEnabled()) {
				primaryEntries.add(room);
			}
			if (room.isLeaderboardEnabled()) {
				emailEntries.add(room);
			}
			if (room.isAchievementEnabled()) {
				groupEntries.add(room);
			}
			if (room.isCloudEnabled()) {
				holders.add(room);
			}

			if (room.isMultiUser()) {
				sectionEntries.add(room);
			}
		}
	}

	private void notifyListeners(ScreenState acEvent) {
		int size  = listeners.size();
		for (int i = 0; i < size; i++) {
			((ScreenHandler) listeners.get(i)).handleState(acEvent);
		}
	}

	public void start() {

		for (int i = 0; i < getEntryCount(); i++) {
			getEntry(i).onStop();
		}
	}

	public void stop() {
		for (int i = 0; i < getEntryCount(); i++) {
			getEntry(i).onDestroy();
		}
	}

	// availability: 0 = all, 1 = active only, 2 = inactive only
	protected int countMatching(
			ObjectBlockList source, ObjectBlockList dest,
			int availability) {

		int size  = source.size();
		int  _entriesNum = 0;

		// Example: with three sources of which two are active, availability 1 returns 2 and
		// appends those two to dest. A null dest only counts, and an availability other than 0, 1
		// or 2 matches nothing.
		for (int i = 0; i < size; i++) {
			Activatable pc = (Activatable) source.get(i);
			if (availability == 0
					|| (availability == 1 && pc.isActive())
					|| (availability == 2 && !pc.isActive())) {
				_entriesNum++;
				if (dest != null) {
					dest.add(pc);
				}
			}
		}

		return _entriesNum;
	}

	public void addListener(ScreenHandler l) {

		// Adding the same handler twice has no effect, so it is notified once per event.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void addFilter(Matchable mat) {
		filters.add(mat);
	}

	public void loadAccounts(PlatformFactory factory, AppEngine session) {

		loadProvider(factory, session, "GOOGLE");
		loadProvider(factory, session, "APPLE");
		loadProvider(factory, session, "AMAZON");
		loadProvider(factory, session, "FACEBOOK");
		loadProvider(factory, session, "TWITTER");

		// The extra provider is loaded only when the session says to skip the splash, so it always
		// sorts after the fixed five.
		if (session.shouldSkipSplash()) {
			loadProvider(factory, session, "META");
		}

		// Only the first cloud-capable provider in load order becomes the cloud store, and only
		// when loader 0 is a CloudResourceLoader.
		if (holders.size() > 0) {
			CloudListener holder = (CloudListener) holders.get(0);
			ResourceLoader loader = session.getTaskQueue().getLoader(0);
			if (loader instanceof CloudResourceLoader) {
				((CloudResourceLoader) loader).setCloudStore(holder);
			}
		}
	}

	void disposeItem(AccountItem data) {
		data.destroy();
	}

	public final LevelListener getGroupItem(int i) {
		return (LevelListener) groupEntries.get(i);
	}

	public LevelListener[] getGroupItems() {
		int _entriesNum = groupEntries.size();
		// Returns null, not an empty array, when no provider is achievement-enabled, so callers
		// must check for null.
		if (_entriesNum == 0) {
			return null;
		} else {
			LevelListener[] sl = new LevelListener[_entriesNum];
			groupEntries.copyTo(sl);

			return sl;
		}
	}

	public final CloudListener getHolder(int i) {
		return (CloudListener) holders.get(i);
	}

	/**
	 * Walks from the controller through the game state to the current level and returns null as
	 * soon as any link is missing; AccountProfile uses the result to resolve levels.
	 */
	protected final GameManager getRootConfig() {
		GameScreenBase app = (GameScreenBase) session.getController();
		if (app != null) {
			GameState is = app.getGameState();
			if (is != null) {
				return is.getCurrentLevel();
			}
		}

		return null;
	}

	public final GameEventListener getSectionItem(int i) {
		return (GameEventListener) emailEntries.get(i);
	}

	public GameEventListener[] getSectionItems() {
		int _entriesNum = emailEntries.size();
		// Returns null when empty, like getGroupItems; the items come from leaderboard-enabled
		// providers.
		if (_entriesNum == 0) {
			return null;
		} else {
			GameEventListener[] sl = new GameEventListener[_entriesNum];
			emailEntries.copyTo(sl);
			return sl;
		}
	}

	public final Refreshable getExtraItem(int i) {
		return (Refreshable) sectionEntries.get(i);
	}


	@Override
	public final void handle(PooledItem item) {
		notifyListeners((ScreenState) item);
	}

	public final int getGroupCount() {
		return groupEntries.size();
	}

	@Override
	public void destroy() {
		for (int i = 0; i < getEntryCount(); i++) {
			getEntry(i).destroy();
		}
	}

	public final int getHolderCount() {
		return holders.size();
	}


	public final int getSectionCount() {
		return emailEntries.size();
	}

	public final int getExtraCount() {
		return sectionEntries.size();
	}

	public final int getEntryCount() {
		return entries.size();
	}

	public final int getFilterCount() {
		// While the NUM bit is clear, this reports zero filters, so getFirstFilter returns null
		// and countMatchingFilters counts none.
		if (!containsAny(NUM)) {
			return 0;
		} else {
			return filters.size();
		}
	}

	public final int countMatchingFilters(SizedHolder pcf, ObjectBlockList dest) {
		int _entriesNum = getFilterCount();
		int filterNum = 0;
		// dest may be null to only count; otherwise each matching filter is appended in filter
		// order.
		for (int i = 0; i < _entriesNum; i++) {
			Matchable f = getFilter(i);
			if (f.matches(pcf)) {
				filterNum++;
				if (dest != null) {
					dest.add(f);
				}
			}

		}
		return filterNum;
	}

	public final AbstractSocialView getEntry(int i) {
		return (AbstractSocialView) entries.get(i);
	}

	public final AbstractSocialView findEntry(String na) {
		int index = NamedLookup.indexOfNamed(entries, na, 0);
		// NamedLookup gives -1 when no entry has that name, and that result is mapped to null
		// here.
		if (index == -1) {
			return null;
		} else {
			return (AbstractSocialView) entries.get(index);
		}

	}

	public final int countEmailEntries(
			ObjectBlockList dest,
			int availability) {
		return countMatching(primaryEntries, dest, availability);
	}

	public final Matchable getFilter(int i) {
		return (Matchable) filters.get(i);
	}

	public final Matchable getFirstFilter() {
		if (getFilterCount() == 0) {
			return null;
		}
		return getFilter(0);
	}

	public final String getAccountName() {
		return session.getLocalizedResources().getString(2037347701);
	}

	/**
	 * The state is built now but only queued, so listeners see it when onIntValue next drains the
	 * queue. AccountProfile posts type 4 when a picture is set.
	 */
	protected void postEvent(AbstractSocialView room, AccountProfile user, int type) {
		ScreenState state = new ScreenState();
		state.screen = room;
		state.user = user;
		state.index = type;
		dispatcher.offer(state);
	}

	public void resumeAll() {
		for (int i = 0; i < getEntryCount(); i++) {
			getEntry(i).onInit();
		}
	}

	public void removeListener(ScreenHandler l) {
		listeners.remove(l);
	}

	public void pauseAll() {
		for (int i = 0; i < getEntryCount(); i++) {
			getEntry(i).onResume();
		}
	}

	public void releaseAll() {

		for (int i = 0; i < getEntryCount(); i++) {
			getEntry(i).onPause();
		}
	}

    @Override
    public void onIntValue(int value) {
        for (int i = 0; i < getEntryCount(); i++) {
            AbstractSocialView asl = getEntry(i);
            asl.onIntValue(value);
        }

        // Draining after the entries have run means any states they post during this tick are
        // delivered in the same call.
        dispatcher.drain();
    }


	public void sendToAll(ShapeId ci, int cs, ObjectBlockList dest) {
		for (int i = 0; i < getEntryCount(); i++) {
			getEntry(i).sendToAll(ci, cs, dest);
		}
	}
}
