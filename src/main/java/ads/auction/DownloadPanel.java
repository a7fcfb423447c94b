/*
 * Builds a card panel with up to six text labels chosen by three flags. Each set flag adds a pair
 * of labels: one styled from the "P2DLTitle" glyph and one from "P2DLTextDefault", with the size
 * taken from one of the static helpers. Both convenience constructors lead into the ten-argument
 * constructor. It hands the labels to the superclass and then calls ensureLoaded on each one that
 * is not null. A null label means that label is absent.
 */
package ads.auction;

import app.scene4.CardLayout;
import ads.loader.UiScene;
import text.layout.FontCache;
import text.layout.TextLayout;

public class DownloadPanel extends CardLayout {
    public DownloadPanel(AbstractLevelScene abstractLevelScene, int i, int i2, int i3, boolean showLabel1, boolean showLabel2, boolean showLabel3) {
        // Uses the scene's own factory as the font cache and passes every other argument through
        // unchanged.
        this(abstractLevelScene, i, i2, i3, showLabel1, showLabel2, showLabel3, abstractLevelScene.getFactory());
    }

    public DownloadPanel(AbstractLevelScene abstractLevelScene, int i, int i2, int i3, boolean showLabel1, boolean showLabel2, boolean showLabel3, FontCache fontCache) {
        // showLabel1 gives sizes 122.88 and 76.8 from getPaddingX, and showLabel2 gives 61.44 and
        // 46.08 from getPaddingY. The showLabel3 pair goes through getOffset, so it takes the Y
        // sizes when showLabel1 is set and the X sizes otherwise.
        this(abstractLevelScene, i, i2, i3, showLabel1 ? createLabel(abstractLevelScene, true, getPaddingX(true)) : null, showLabel1 ? createLabel(abstractLevelScene, false, getPaddingX(false)) : null, showLabel2 ? createLabel(abstractLevelScene, true, getPaddingY(true)) : null, showLabel2 ? createLabel(abstractLevelScene, false, getPaddingY(false)) : null, showLabel3 ? createLabel(abstractLevelScene, true, getOffset(true, showLabel1)) : null, showLabel3 ? createLabel(abstractLevelScene, false, getOffset(false, showLabel1)) : null);
    }

    public DownloadPanel(UiScene uiScene, int i, int i2, int i3, TextLayout textLayout, TextLayout textLayout2, TextLayout textLayout3, TextLayout textLayout4, TextLayout textLayout5, TextLayout textLayout6) {
        super(uiScene, i, i2, i3, textLayout, textLayout2, textLayout3, textLayout4, textLayout5, textLayout6);
        if (textLayout != null) {
            textLayout.ensureLoaded();
        }
        if (textLayout2 != null) {
            textLayout2.ensureLoaded();
        }
        if (textLayout3 != null) {
            textLayout3.ensureLoaded();
        }
        if (textLayout4 != null) {
            textLayout4.ensureLoaded();
        }
        if (textLayout5 != null) {
            textLayout5.ensureLoaded();
        }
        if (textLayout6 != null) {
            textLayout6.ensureLoaded();
        }
    }

    /**
     * The float is passed straight through to createTextStyle together with -3; the flag only
     * picks which glyph key is looked up.
     */
    protected static TextLayout createLabel(UiScene uiScene, boolean notificationEndAt, float i) {
        String str;
        if (notificationEndAt) {
            str = "P2DLTitle";
        } else {
            str = "P2DLTextDefault";
        }
        return uiScene.createTextStyle(uiScene.getFactory().findGlyph(str), -3, i);
    }

    /**
     * Both fractions are scaled by 1536; for example, true gives 0.04 * 1536 = 61.44.
     */
    protected static final float getPaddingY(boolean sign) {
        float y = 0f;
        if (sign) {
            y = .04f;
        } else {
            y = .03f;
        }
        return y * 1536.0f;
    }

    /**
     * Scaled by 1536 like getPaddingY, so true gives 122.88 and false gives 76.8.
     */
    protected static final float getPaddingX(boolean sign) {
        float x = 0f;
        if (sign) {
            x = .08f;
        } else {
            x = .05f;
        }
        return x * 1536.0f;
    }

    /**
     * With speed false this returns getPaddingX(showIcon), so the third label pair gets the same
     * sizes as the first.
     */
    protected static final float getOffset(boolean showIcon, boolean speed) {
        float f = 0f;
        if (speed) {
            // Same values as getPaddingY
            if (showIcon) {
                f = 61.44f;
            } else {
                f = 46.079998f;
            }
            return f;
        } else {
            return getPaddingX(showIcon);
        }
    }
}
