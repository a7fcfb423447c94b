package com.google.android.gms.games;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stand-in for Google Play Games services (sign-in, leaderboards, achievements and saved games),
 * which no package registry serves. It signs the player in on request, answering on the next
 * main-looper turn, as one player for the whole run; while the player is signed in it keeps the
 * best score of each leaderboard, the steps of each achievement and the saved games, in memory
 * for the run. Its lists open as activity intents that carry what it keeps.
 */
public final class PlayGames {

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_SAVED_GAMES = "com.google.android.gms.games.SHOW_SAVED_GAMES";
    /** A bundle of leaderboard id to best score, or of achievement id to steps. */
    public static final String EXTRA_VALUES = "values";
    /** The names of the saved games. */
    public static final String EXTRA_NAMES = "names";

    private static final PlayGames INSTANCE = new PlayGames();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String runPlayerId = UUID.randomUUID().toString();

    private String playerId;
    private final Map<String, Long> bestScores = new TreeMap<>();
    private final Map<String, Integer> achievementSteps = new TreeMap<>();
    private final Map<String, byte[]> savedGames = new TreeMap<>();

    private PlayGames() {
    }

    /** The services of this run. */
    public static PlayGames getInstance() {
        return INSTANCE;
    }

    /** Signs the player in; the listener gets the player's id on the next main-looper turn. */
    public void signIn(final Consumer<String> onSignedIn) {
        main.post(new Runnable() {
            @Override
            public void run() {
                String id;
                synchronized (PlayGames.this) {
                    playerId = runPlayerId;
                    id = playerId;
                }
                onSignedIn.accept(id);
            }
        });
    }

    /** Signs the player out; the listener runs on the next main-looper turn. */
    public void signOut(final Runnable onSignedOut) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PlayGames.this) {
                    playerId = null;
                }
                onSignedOut.run();
            }
        });
    }

    /** The signed-in player's id, or null while signed out. */
    public synchronized String getPlayerId() {
        return playerId;
    }

    /**
     * Posts a score; the leaderboard keeps the best one.
     *
     * @return false if no player is signed in
     */
    public synchronized boolean submitScore(String leaderboardId, long score) {
        if (playerId == null) {
            return false;
        }
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
        return true;
    }

    /**
     * Sets an achievement's steps; they never go down.
     *
     * @return false if no player is signed in
     */
    public synchronized boolean setAchievementSteps(String achievementId, int steps) {
        if (playerId == null) {
            return false;
        }
        Integer reached = achievementSteps.get(achievementId);
        if (reached == null || steps > reached) {
            achievementSteps.put(achievementId, steps);
        }
        return true;
    }

    /**
     * Writes a saved game, replacing one of the same name.
     *
     * @return false if no player is signed in
     */
    public synchronized boolean writeSavedGame(String name, byte[] data) {
        if (playerId == null) {
            return false;
        }
        savedGames.put(name, data.clone());
        return true;
    }

    /** The signed-in player's saved game of that name, or null if there is none. */
    public synchronized byte[] readSavedGame(String name) {
        byte[] data = playerId == null ? null : savedGames.get(name);
        return data == null ? null : data.clone();
    }

    /** Whether the signed-in player has a saved game of that name. */
    public synchronized boolean hasSavedGame(String name) {
        return playerId != null && savedGames.containsKey(name);
    }

    /** The intent that shows the leaderboards with their best scores. */
    public synchronized Intent getLeaderboardsIntent() {
        Bundle values = new Bundle();
        for (Map.Entry<String, Long> e : bestScores.entrySet()) {
            values.putLong(e.getKey(), e.getValue());
        }
        return new Intent(ACTION_SHOW_LEADERBOARDS).putExtra(EXTRA_VALUES, values);
    }

    /** The intent that shows the achievements with their steps. */
    public synchronized Intent getAchievementsIntent() {
        Bundle values = new Bundle();
        for (Map.Entry<String, Integer> e : achievementSteps.entrySet()) {
            values.putInt(e.getKey(), e.getValue());
        }
        return new Intent(ACTION_SHOW_ACHIEVEMENTS).putExtra(EXTRA_VALUES, values);
    }

    /** The intent that shows the saved games by name. */
    public synchronized Intent getSavedGamesIntent() {
        return new Intent(ACTION_SHOW_SAVED_GAMES)
                .putStringArrayListExtra(EXTRA_NAMES, new ArrayList<>(savedGames.keySet()));
    }
}
