/*
 * Screen that asks its host to exit whenever its state changes. Beyond that it only selects the
 * default background colour when painting and clears its layer's background.
 */
package ads.trajectory;

import ads.config.AppScreen;
import ads.config.ScreenHost;
import ads.config.ScreenParams;
import ads.loader.GameScene;
import app.layout.Graphics;
import app.transform.Transform;

public class AppScreenClose extends AppScreen {
    /**
     * Read after the superclass constructor returns, so the colour is fixed once for the screen's
     * lifetime.
     */
    private final int backgroundColor = getRenderer().getAttributes().getInt("colorBackgroundDefault");

    public AppScreenClose( ScreenHost controller ,
                              int id, int flags, ScreenParams params) {
        super(controller, id, flags, params);

        setName("AppScreenClose");
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
        getHost().requestExit();
    }

    @Override
    public void paint(Graphics g, Transform t, int renderFlags) {
        g.setColor(backgroundColor);
    }

    @Override
    protected void configureLayer(GameScene layer) {
        super.configureLayer(layer);
        layer.clearBackground();
    }
}
