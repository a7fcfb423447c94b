/*
 * Registers two typed animation nodes on a menu screen, built from the parallel arrays
 * animationIds and animationArgs, where entry i of each belongs together. registerAnimations is
 * the only entry point, and every node it builds goes to the screen's addLayerIfAbsent.
 */
package app.scene;

import app.anim.TypedAnimNode;
import app.element.RenderContext;
import app.layout.RenderHost;

public abstract class AnimationRegistry
{
    private static final int[] animationIds = {
        508, 510
    };

    /**
     * Entries alternate a plain int with a MenuScreen button constant. This row goes to the node
     * for id 508.
     */
    private static final int[] animationFlags = {
        0,
        MenuScreen.BUTTON_UP_ID,
        2,
        MenuScreen.BUTTON_UP_ACTION,
        Integer.MIN_VALUE,
        MenuScreen.BUTTON_UP_IMAGE_FRAME,
        -2147483646,
        MenuScreen.BUTTON_UP_ACTIVE_FRAME,
        3,
        MenuScreen.BUTTON_UP_VALUE,
        4,
        MenuScreen.BUTTON_DOWN_VALUE,
        -2147483645,
        MenuScreen.BUTTON_UP_VALUE,
        -2147483644,
        MenuScreen.BUTTON_DOWN_VALUE,
    };

    /**
     * Indexed with the same i as animationIds, so it needs at least as many rows. The second row
     * goes to id 510.
     */
    private static final int[][] animationArgs = {
        animationFlags,
        {
            0,
            MenuScreen.TITLE_ID,
        },
    };

    public static void registerAnimations(final MenuScreen menuScreen, final RenderHost renderHost) {
        for (int i = 0; i < AnimationRegistry.animationIds.length; ++i) {
            // Third constructor argument: 9 when the host is a RenderContext, otherwise 3.
            int scaleFlags;
            if (renderHost instanceof RenderContext) {
                scaleFlags = 9;
            }
            else {
                scaleFlags = 3;
            }
            final TypedAnimNode typedAnimNode = new TypedAnimNode(AnimationRegistry.animationIds[i], -2,
                scaleFlags, "anim_ui", AnimationRegistry.animationArgs[i]);
            menuScreen.addLayerIfAbsent(typedAnimNode);
        }
    }
}
