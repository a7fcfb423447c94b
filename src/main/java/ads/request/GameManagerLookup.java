package ads.request;

/**
 * Creates the game manager for a request id; the game mode store loads saved managers through it.
 */
public interface GameManagerLookup {

	GameManager createManager(int requestId);
}
