package ads.trajectory;

import ads.config.BaseScene;
import ads.config.ScreenHost;
import ads.config.ScreenParams;

/**
 * The game's screen factory: 1900 is the start screen, 1901 the closing screen and 1906 a screen
 * holding one scene, whose kind and flags come from the params.
 */
public class AppScreenHost extends ScreenHost {

    public AppScreenHost(BaseScene context) {
        super(context);
    }

    @Override
    protected Object createObject(int mode, int kind, Object backTarget) {
        switch (mode) {
            case 1900:
                return new AppScreenInit(this, mode, kind, (ScreenParams) backTarget);
            case 1901:
                return new AppScreenClose(this, mode, kind, (ScreenParams) backTarget);
            case 1906: {
                ScreenParams params = (ScreenParams) backTarget;
                return new AppScreenScene(this, mode, kind, params, params.getKind(), params.getExtra());
            }
            default:
                return super.createObject(mode, kind, backTarget);
        }
    }
}
