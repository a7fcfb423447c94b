package app.label;

import ads.item.TextLabel;
import app.format.LiteralPart;
import app.layout.SceneRenderer;
import app.listeners.ApplyListener;
import app.listeners.ApplyTarget;
import app.scene5.SceneNode;
import text.layout.TextLayout;

/**
 * Component that shows a text on the node it is added to while that node is in one mode: a label
 * child is added when the node enters the mode and removed when it leaves it.
 */
public class LabelSpec implements ApplyListener {
    private final TextLayout font;
    private final String text;
    private final int mode;
    /** Built on the first entry into the mode and reused after. */
    private TextLabel label;

    public LabelSpec(TextLayout font, String text, int mode) {
        this.font = font;
        this.text = text;
        this.mode = mode;
    }

    public final String getText() {
        return text;
    }

    /** The label never vetoes a mode change. */
    @Override
    public boolean canApply(ApplyTarget context, int source, int key) {
        return true;
    }

    @Override
    public void apply(ApplyTarget context, int source, int key) {
        if (!(context instanceof SceneNode)) {
            return;
        }
        SceneNode node = (SceneNode) context;
        if (key == mode) {
            if (label == null) {
                label = ((SceneRenderer) node.getOwner()).getText();
                label.attach(new LiteralPart(text), font, 36);
            }
            if (!node.containsChild(label)) {
                node.addChild2(label);
            }
        } else if (source == mode && label != null && node.containsChild(label)) {
            node.removeChild2(label);
        }
    }
}
