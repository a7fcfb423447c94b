package ads.config;

import ads.loader.GameScene;

/**
 * Told by an AppScreen about the layer that is on top after a push or a pop.
 */
public interface MessageListener {
    void onMessage(GameScene layer);
}
