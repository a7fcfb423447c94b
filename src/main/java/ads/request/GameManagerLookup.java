package ads.request;

/**
 * Looks up a manager by index.
 */
public interface GameManagerLookup {

	GameManager getManager(int index);
}
