package google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGames;

import ads.config.AppEngine;
import ads.request.NamedTarget;
import app.property.PropertyBag;
import app.resource.ResourceInfo;

/**
 * The Google Play Games view of the account services: the sign-in button signs the player in
 * and out, scores and stats are posted to leaderboards and achievements, their lists open from
 * the menus, and the cloud saves are kept as saved games.
 */
public class PlayGamesPlatform extends GooglePlatform {

	private final Activity activity;
	private final PlayGames games = PlayGames.getInstance();

	/**
	 * Set on the main looper when the service answers a sign-in or sign-out, and taken up by the
	 * next updateButtons on the engine's tick; signedInPlayer is null after a sign-out.
	 */
	private volatile boolean answered;
	private volatile String signedInPlayer;

	public PlayGamesPlatform(AppEngine session, Activity activity) {
		super(session);
		this.activity = activity;
	}

	/**
	 * Play Games keeps leaderboards, achievements and saved games, so all three are posted to.
	 */
	@Override
	protected void initSettings(PropertyBag s) {
		super.initSettings(s);
		s.setBoolean("LEADERBOARD_POSTING_ENABLED", true);
		s.setBoolean("ACHIEVEMENT_POSTING_ENABLED", true);
		s.setBoolean("CLOUD_CLIENT_ENABLED", true);
	}

	/** The sign-in button asks to sign in. */
	@Override
	public void setWaiting() {
		super.setWaiting();
		games.signIn(playerId -> {
			signedInPlayer = playerId;
			answered = true;
		});
	}

	/**
	 * On resume, a player who is still signed in with the service is signed in again, as Play
	 * Games does for a returning player.
	 */
	@Override
	public void onInit() {
		if (isIdle() && games.getPlayerId() != null) {
			setWaiting();
		}
	}

	/** The sign-in button asks to sign out. */
	@Override
	public void setBusy() {
		super.setBusy();
		games.signOut(() -> {
			signedInPlayer = null;
			answered = true;
		});
	}

	/**
	 * Takes up the service's answer first, so the profiles are updated with the state it leaves.
	 */
	@Override
	protected void updateButtons(int newActive) {
		if (answered) {
			answered = false;
			String playerId = signedInPlayer;
			if (playerId != null) {
				setUserName(playerId);
				setOnline(true);
			} else {
				setOnline(false);
			}
		}
		super.updateButtons(newActive);
	}

	/**
	 * Posts the value under the id to the leaderboard and to the achievement of that id, as far
	 * as posting is enabled for each.
	 */
	@Override
	protected boolean applyTarget(NamedTarget target, String id, int value) {
		boolean posted = false;
		if (isLeaderboardEnabled()) {
			posted = games.submitScore(id, value);
		}
		if (isAchievementEnabled()) {
			posted |= games.setAchievementSteps(id, value);
		}
		return posted;
	}

	/**
	 * Checks that the player is still signed in with the service; the view goes offline if not.
	 *
	 * @return true if the view went offline
	 */
	@Override
	protected boolean doPoll() {
		if (isActive() && games.getPlayerId() == null) {
			setOnline(false);
			return true;
		}
		return false;
	}

	/** Opens the achievements list, while the player is signed in. */
	@Override
	protected boolean resetState() {
		return show(games.getAchievementsIntent());
	}

	/** Opens the leaderboards, while the player is signed in. */
	@Override
	public void refresh() {
		show(games.getLeaderboardsIntent());
	}

	/** Opens the saved games (the cloud-save button), while the player is signed in. */
	@Override
	protected boolean processUpdate() {
		return show(games.getSavedGamesIntent());
	}

	/** Keeps the data written to a cloud resource as the saved game of that id. */
	@Override
	public boolean onData(String key, byte[] data, ResourceInfo info) {
		return isActive() && data != null && games.writeSavedGame(key, data);
	}

	/**
	 * Whether the player has a saved game of that id; if so, it is read and handed to the loader
	 * that asked.
	 */
	@Override
	public boolean hasKey(String key) {
		if (!isActive() || !games.hasSavedGame(key)) {
			return false;
		}
		if (getHandler() != null) {
			getHandler().onCloudData(key, games.readSavedGame(key));
		}
		return true;
	}

	private boolean show(final Intent intent) {
		if (!isActive()) {
			return false;
		}
		activity.runOnUiThread(() -> activity.startActivity(intent));
		return true;
	}
}
