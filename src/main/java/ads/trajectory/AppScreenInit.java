/*
 * Entry screen that queues the first screen command on each state change: the command stored under
 * the setting SCREEN_FIRST, or a built-in default when that setting is absent or not a command. It
 * paints nothing and clears its layer background.
 */
package ads.trajectory;

import ads.config.AppScreen;
import ads.config.ScreenCommand;
import ads.config.ScreenHost;
import ads.config.ScreenParams;
import ads.loader.GameScene;
import app.layout.Graphics;
import app.transform.Transform;

public class AppScreenInit extends AppScreen {
    public AppScreenInit( ScreenHost controller , int id, int flags, ScreenParams params) {
        super(controller, id, flags, params);

        setAt(4, 1);
        setName("AppScreenInit");
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
        Object data = getContext().getSettings().get("SCREEN_FIRST");
        // Any value that is not a command, including null, falls back to command 1 with parameters
        // 565.
        ScreenCommand entry = (data instanceof ScreenCommand) ?
                (ScreenCommand) data :
                new ScreenCommand(1, new ScreenParams(565));
        queueCommand(entry);
    }

    @Override
    public void paint(Graphics g, Transform t, int renderFlags) {}

    @Override
    protected void configureLayer(GameScene layer) {
        super.configureLayer(layer);
        layer.clearBackground();
    }

}
