/*
 * Skip-button scene shown after a failed level. It uses flag pair 606, a per-class serial in slot
 * 0, and the "FailedTaunt_0" background entry. onConfigure adds the counter sprite created from
 * object 606 and gives it a sampled curve behavior when it holds more than one element. addHeader
 * adds an upper-cased headline from the string table. counter stays null until onConfigure runs.
 */
package ads.auction;

import app.anim.ChannelCurve;
import app.anim.CurveSet;
import app.anim.MappedRange;
import app.anim.SampledCurve;
import app.format.LiteralPart;
import app.scene.LevelSkipButton;
import ads.collections.IntPairSet;
import ads.item.QuadSprite;
import ads.item.TextLabel;
import ads.loader.FloatAnimator;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import text.layout.TextLayout;

public class TauntScene extends LevelSkipButton {
    private static final IntPairSet FLAGS_TAUNT = new IntPairSet(new int[] {606, 0 });
    /**
     * The serial is taken once, when the class initializes, so every instance writes the same
     * value into slot 0.
     */
    protected static final int TAUNT_DEFAULT = GameScene.nextSerial();

    private QuadSprite counter;

    public TauntScene(AbstractLevelScene uiScene, int width,
            int height, ItemRef ref,
            TextLayout layout) {
        super(uiScene, width, height, ref, layout);
        setAt(3, 12);
        setSlotBuffer(0, FLAGS_TAUNT);
        setSlotValue(0, TAUNT_DEFAULT);
        setSlotValue(1, 0);
        getBackgroundLayer().addEntry(0, 1, "FailedTaunt_0");
    }

    @Override
    protected void onConfigure(FloatAnimator animator, TextLayout layout,
            TextLayout nextLayout) {
        animator.addNode(counter = (QuadSprite) getSceneContext().newObject(606));
        // A counter with a count of 1 or less gets no curve behavior.
        if (counter.getCount() > 1) {
            CurveSet curveSet = new CurveSet();
            ChannelCurve curve = new SampledCurve();
            MappedRange range = new MappedRange();
            curve.setType(10);
            curve.setRange(range);
            curveSet.addCurve(curve);
            counter.setBehavior(curveSet);
        }
        if (nextLayout != null) {
            // The next layout is fed into animator table 1 only when present.
            animator.setValueFromTable(1, nextLayout);
        }
    }

    @Override
    protected void addHeader(SlotHolder holder, FloatAnimator animator,
            TextLayout layout) {
        UiScene uiScene = getSceneContext();
        // The string is looked up by a fixed id and upper-cased with the default locale, as
        // String.toUpperCase() does.
        LiteralPart literalPart = uiScene.createLiteral(
                uiScene.getStringTable().getString(1735878260).toUpperCase());
        TextLabel headline = uiScene.getText();
        headline.attach(literalPart, uiScene.getEntry(0), 36);
        animator.addNode(headline);
        // With a layout, the animator reads table 1 from it; without one, onValueChanged is called
        // directly.
        if (layout != null) {
            animator.setValueFromTable(1, layout);
        } else {
            animator.onValueChanged();
        }
    }

    protected final QuadSprite getCounter() {
        return counter;
    }
}
