package ads.request;

import app.account.Activatable;

/**
 * A record that the outcomes of a finished game are reported to, such as an achievement or a
 * leaderboard of the account group; the game hands its set to the game manager.
 */
public interface AdAttempt extends Activatable
{
}
