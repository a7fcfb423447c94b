/*
 * Shows six axis entries and, when one is chosen, points the edited scene's camera along the
 * matching direction. axisIds and axisVectors are parallel arrays, so the index found for a
 * clicked entry's id selects the vector.
 */
package app.ui;

import app.format.IntPart;
import app.scene.MenuScreen;

import app.scene5.SceneEntity;
import app.scene5.SceneNode;

import app.element.CameraView;

import app.physics.joint.Measurable;

import ads.loader.ListContainer;
import ads.loader.ListItemWidget;
import ads.loader.UiScene;

import ads.util.ArrayOps;

import text.layout.TextLayout;

import com.nornetor.jmes.math.vec.VecF3D;

public class AxisPanel extends BasePanel {

    public AxisPanel(MenuScreen scene, int w, int h, ViewContext expl) {
        super(scene, w, h, expl);
    }

    private static final int[] axisIds = {1986618994, 1986617953,
            1986620517, 1986622057,
            1986622575, 1986617967};

    private static final VecF3D[] axisVectors = {VecF3D.NEG_UNIT_Z,
            VecF3D.UNIT_Z,
            VecF3D.UNIT_X,
            VecF3D.NEG_UNIT_X,
            VecF3D.NEG_UNIT_Y,
            VecF3D.UNIT_Y,
    };

    private float spacing = 5.0f;

    @Override
    public void onPrepare() {
        super.onPrepare();
        UiScene scene = getSceneContext();
        ListContainer lc = getRotator();
        TextLayout tl = lc.getSource();

        for (int i = 0; i < axisIds.length; i++) {
            int faceId = axisIds[i];
            // The label text is looked up in the string table by the same id that tags the entry.
            ListItemWidget item = createEffectWithArgs(1, new IntPart(scene.getStringTable(), faceId), tl);
            item.setNameHash(faceId);
            appendChild(item);
        }
    }


    @Override
    protected boolean shouldDismiss(SceneNode n) {
        boolean result = super.shouldDismiss(n);
        if (!result) {
            int k;
            k = ArrayOps.indexOfInt(axisIds, n.getId());
            if (k != -1) {
                SceneEntity r = getState().getEditedScene();
                CameraView c = r.getCameraView();
                // Without a camera view nothing happens and the panel stays open.
                if (c != null) {
                    float scale = spacing;
                    // The look-at distance is spacing, scaled by the scene's measured value when
                    // it has one; a value of 2 gives 5 × 2 = 10.
                    scale = r instanceof Measurable ? scale * ((Measurable) r).getValue() : scale;
                    c.setLookAt(axisVectors[k], scale);
                    dismiss();
                }
            }
        }
        return result;
    }
}
