/*
 * Manages a row of fill bars. createBars builds one slot per bar, holding an optional background,
 * a fill sprite and an optional overlay, and keeps the fill sprites as the bars. onBoundsChanged
 * centres the slots horizontally. refresh turns a score into a grade, advances the actor's
 * selected index bar by bar, calling onBarActivated for each, then fills the bars up to that
 * grade. The bars array is only set by createBars (or setBars), so that must run before any other
 * bar method.
 */
package app.scene;

import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.loader.UiScene;
import ads.request.GradedLevel;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import app.scene5.WrapperNode;

public class BarGroup extends WrapperNode
{
    private SceneNode[] bars;
    /**
     * Bit i set means bar i is active, so only indices 0 to 31 can be marked.
     */
    private int activeMask;
    /**
     * One-element buffer handed to lookupGrade; refresh reads scratch[0] as the partial fill of
     * the bar after the grade.
     */
    private final float[] scratch;

    public BarGroup(final MenuScreen ui, final int id, final int type) {
        super(ui, id, type);
        this.scratch = new float[1];
        this.initCapacity(1, false);
    }

    public SceneNode createBars(final RasterImage image, final ImageFragment background, final ImageFragment fill, final ImageFragment overlay, final int count) {
        final UiScene ui = (UiScene)this.getOwner();
        final float scale = ui.getScale(1);
        final SceneNode group = ui.createGroup(count);
        final SceneNode[] newBars = new SceneNode[count];
        for (int i = 0; i < count; ++i) {
            final SceneNode slot = ui.createSpriteSized(6, false);
            slot.setAt(2, 128);
            if (background != null) {
                slot.addChild(ui.newBuffer(image, background, scale));
            }
            final QuadSprite sprite = ui.newBuffer(image, fill, scale);
            // The fill starts hidden; updateBar enables it once it has progress, or once it is
            // full for an inactive bar.
            sprite.setEnabled(false);
            sprite.updateRect();
            slot.addChild(sprite);
            // Only the fill sprite is stored, so getBar returns the QuadSprite that updateBar
            // scales, not the slot around it.
            newBars[i] = sprite;
            if (overlay != null) {
                slot.addChild(ui.newBuffer(image, overlay, scale));
            }
            // barSlot lets subclasses place bars at other child positions; onBoundsChanged uses
            // the same mapping to find the slots again.
            group.setChildAt(this.barSlot(i), slot);
        }
        this.setBars(newBars);
        return group;
    }

    protected int barSlot(final int index) {
        return index;
    }

    protected final int barCount() {
        return this.bars.length;
    }

    public final SceneNode getBar(final int index) {
        return this.bars[index];
    }

    protected final boolean isActive(final int index) {
        return (1 << index & this.activeMask) != 0x0;
    }

    protected void onBarActivated(final int index) {
    }

    public void setActiveMask(final int activeMask) {
        this.activeMask = activeMask;
    }

    protected void setBars(final SceneNode[] bars) {
        this.bars = bars;
    }

    /**
     * An active bar is shown as soon as progress is above zero and is drawn with drawScaled(1,
     * progress). An inactive bar is only shown when progress is exactly 1 and is not scaled. The
     * 1024 check skips setEnabled when that flag is already present.
     */
    protected void updateBar(final int index, final float progress) {
        final SceneNode bar = this.getBar(index);
        if (this.isActive(index)) {
            if (progress > 0.0f && !bar.containsAny(1024)) {
                bar.setEnabled(true);
            }
            ((QuadSprite)bar).drawScaled(1.0f, progress);
        }
        else if (progress == 1.0f && !bar.containsAny(1024)) {
            bar.setEnabled(true);
        }
    }

    @Override
    protected void onBoundsChanged(final BoundingBox boundingBox) {
        final SceneNode firstBar = this.getBar(0);
        final SceneNode container = this.getRootNode();
        final BoundingBox bounds = firstBar.getBoundsNode();
        final int barCount = this.barCount();
        final float sizeX = bounds.getSizeX();
        // Every slot uses the first bar's width. Example: 3 bars 10 wide give span 20, so the
        // slots sit at x = -10, 0 and 10, centred on the origin.
        final float span = (barCount - 1) * sizeX;
        for (int i = 0; i < barCount; ++i) {
            container.getChild(this.barSlot(i)).getTransformSynced().setTranslation(i * sizeX - span / 2.0f, 0.0f, 0.0f);
        }
    }

    /**
     * Example with 4 bars, lastFull 1 and progress 0.4: the fills are 1, 1, 0.4 and 0. With
     * lastFull -1, only bar 0 gets the progress and all others get 0.
     */
    protected void updateBars(final int lastFull, final float progress) {
        for (int i = 0, length = this.bars.length; i < length; ++i) {
            float fill = 0.0f;
            pick: {
                if (lastFull != -1) {
                    if (i <= lastFull) {
                        fill = 1.0f;
                    }
                    else if (i == lastFull + 1) {
                        fill = progress;
                    }
                    break pick;
                }
                if (i == 0) {
                    fill = progress;
                }
            }
            this.updateBar(i, fill);
        }
    }

    public void refresh(final AbilityActor entity, final GradedLevel gradedLevel, final int score) {
        final int grade = gradedLevel.lookupGrade(score, this.scratch);
        int i;
        int next;
        // Integer.MIN_VALUE means nothing is selected yet, so the first step goes to 0. From
        // MIN_VALUE with grade 2, the loop selects 0, 1 and 2 in turn. With grade -1, or an index
        // already at or past the grade, nothing changes, and the index never moves backwards. Each
        // next index must be below the bar count, since getBar indexes the array.
        for (i = entity.getSelectedIndex(); grade != -1 && (i == Integer.MIN_VALUE || i < grade); i = next) {
            if (i == Integer.MIN_VALUE) {
                next = 0;
            }
            else {
                next = i + 1;
            }
            entity.setSelectedIndex(next, this.getBar(next));
            this.onBarActivated(next);
        }
        this.updateBars(grade, this.scratch[0]);
    }
}
