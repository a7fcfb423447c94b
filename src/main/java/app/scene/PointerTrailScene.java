/*
 * Draws one trail node for each input pointer the input config allows, plus two horizontal timing
 * bars near the viewport's maxY edge. Every state change copies the viewport into a box, redraws
 * the bars and updates the trails. Trail nodes are created in createExtraNode, and the bars are
 * drawn only once startLine is set.
 */
package app.scene;

import app.scene4.BaseGameScene;
import ads.config.AppEngine;
import ads.config.BaseScene;
import ads.item.RectShape;
import ads.loader.ItemRef;
import ads.loader.TimedNode;
import ads.loader.UiScene;
import ads.render.WordFlags;
import app.geom3d.BoundingBox;
import app.geom3d.Rect2D;
import app.input.Pointer;
import app.scene5.SceneNode;
import java.util.Enumeration;

public class PointerTrailScene extends BaseGameScene {
    private RectShape startLine;
    private RectShape endLine;
    private final Rect2D trailSampler;
    private final BoundingBox trailBuffer;
    private TimedNode[] pointers;

    public PointerTrailScene(MenuScreen UIManager, int value, int key, ItemRef sharedObject) {
        super(UIManager, value, key, sharedObject);
        this.trailSampler = new Rect2D();
        this.trailBuffer = new BoundingBox();
        this.resetOpenerType();
        this.clearSecondaryIds();
        this.clearBackground();
        this.setAt(3, 524480);
        this.clearAt(3, 114692);
        this.clearAt(2, 0x100);
        // The array length is fixed here from NUM_POINTERS_MAX. Entries are filled in
        // createExtraNode, which updatePointers relies on having run.
        this.pointers = new TimedNode[UIManager.getContext().getInputManager().getConfig().getInt("NUM_POINTERS_MAX")];
    }

    private void drawPointerLine(BoundingBox bbox) {
        RectShape startLine = this.startLine;
        if(startLine != null) {
            AppEngine engine = this.getSceneSession();
            // Both bar lengths are fractions of the target frame time applied to half the viewport
            // width. For example, with width 800, a 16 ms target, 8 ms update and 4 ms step, the
            // start bar is 200 long and the end bar 100, beginning where the start bar ends.
            float contextWidth = engine.getTargetFrameMs();
            float width = bbox.getSizeX() / 2f;
            float startWidth = width * ((float)engine.getUpdateTimeMs()) / contextWidth;
            float endWidth = width * ((float)engine.getStepDurationMs()) / contextWidth;
            float xpos = bbox.minX;
            // The bars sit 1% of the box height inside maxY.
            float ypos = bbox.maxY - bbox.getSizeY() * 0.0100f;
            startLine.setChannel(0, 0xFFFF0000);
            startLine.setRect(xpos, ypos, startWidth + xpos, ypos);
            int frame_rate = engine.getCurrentFrameRate();
            // Colours are ARGB. The start bar is red; the end bar is green at 30 frames per second
            // and yellow otherwise.
            this.endLine.setChannel(0, frame_rate == 30 ? 0xFF00FF00 : 0xFFFFFF00);
            this.endLine.setRect(startWidth + xpos, ypos, startWidth + xpos + endWidth, ypos);
            // Both bars are hidden while settings flag 16 is set.
            boolean enable = !this.getSceneSettings().containsAny(16);
            this.startLine.setEnabled(enable);
            this.endLine.setEnabled(enable);
        }
    }

    private void updatePointers(BoundingBox bbox) {
        AppEngine engine = this.getSceneSession();
        Enumeration iter = null;
        BaseScene controller = engine.getController();
        WordFlags currentLayer = controller.peekScene().getCurrentLayer();
        // Pointers are enumerated only when the top scene has a current layer, the controller has
        // flag 8, and that layer has bit 2097152 of word 3 or lacks flag 1. Otherwise every trail
        // is hidden below.
        if(currentLayer != null && controller.containsAny(8) && (currentLayer.containsAnyAt(3, 2097152) || !currentLayer.containsAny(1))) {
            iter = engine.getInputManager().getEnumerator();
        }

        int idx = 0;
        if(iter != null) {
            long nowMs = System.currentTimeMillis();
            while(iter.hasMoreElements()) {
                Pointer pointer = (Pointer)iter.nextElement();
                // Only moved pointers use a trail node, in enumeration order, all stamped with the
                // same time.
                if(pointer.isMoved2()) {
                    this.pointers[idx].onCollide(pointer, nowMs, bbox);
                    ++idx;
                }
            }
        }

        // hide the trail nodes left without an active pointer
        while(true) {
            if(idx >= this.pointers.length) {
                break;
            }
            this.pointers[idx].setEnabledIfChanged(false);
            ++idx;
        }
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
        // The viewport is copied into the rect on every state change, so the box follows resizes
        // before bars and trails use it.
        this.getSceneSettings().copyViewportTo(this.trailSampler);
        this.trailBuffer.setFromIntRect(this.trailSampler);
        this.drawPointerLine(this.trailBuffer);
        this.updatePointers(this.trailBuffer);
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene sceneContext = this.getSceneContext();
        int numShapes = this.pointers.length;
        // Capacity is two more than the number of trail nodes added here.
        SceneNode tracks = sceneContext.createSpriteSized(numShapes + 2, true);
        tracks.setAt(2, 0x40);
        for(int i = 0; i < numShapes; ++i) {
            TimedNode p = (TimedNode)sceneContext.newObject(511);
            this.pointers[i] = p;
            tracks.addChild2(p);
        }

        return tracks;
    }

    public app.gesture.SceneNode getGestureNode() {
        return null;
    }

    @Override
    protected void onBoundsChanged(BoundingBox bbox) {
        super.onBoundsChanged(bbox);
        // A bounds change redraws only the bars; trails wait for the next state change.
        this.drawPointerLine(bbox);
    }

}
