/*
 * Builds colour keyframe tracks for button states and scroll-bar parts from the menu's property
 * bag, then attaches them in one batch. applyScaled pairs each id in scrollIds with -2 and builds
 * the track array through buildScrollStates. It then hands both, together with stateTable (which
 * has one row per scrollIds entry), to BatchAnimNode.attachAll. apply is applyScaled with a shade
 * of 0.5. addStates is public, so other code can put the eight button tracks into its own list.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.util.ObjectBlockList;
import app.anim.BatchAnimNode;
import app.anim.CurveFactory;
import app.anim.KeyframeTrack;
import app.layout.ColorUtil;
import app.property.PropertyBag;

public abstract class ButtonStyles
{
    /**
     * Entries alternate a plain int with a MenuScreen constant. Every constant names a track that
     * addStates builds; BUTTON_UP_VALUE and BUTTON_DOWN_VALUE each appear twice under different
     * keys.
     */
    private static final int[] stateIds = {
        0, MenuScreen.BUTTON_UP_ID, 2, MenuScreen.BUTTON_UP_ACTION,
        Integer.MIN_VALUE, MenuScreen.BUTTON_UP_IMAGE_FRAME, -2147483646, MenuScreen.BUTTON_UP_ACTIVE_FRAME,
        3, MenuScreen.BUTTON_UP_VALUE, 4, MenuScreen.BUTTON_DOWN_VALUE,
        -2147483645, MenuScreen.BUTTON_UP_VALUE, -2147483644, MenuScreen.BUTTON_DOWN_VALUE,
        7, MenuScreen.BUTTON_UP_UNUSED, -2147483641, MenuScreen.BUTTON_UP_UNUSED_FLAG,
    };

    private static final int[] scrollIds = {
        508, 510, 500, 501,
    };

    /**
     * Rows 2 and 3 use the SOUND_BUTTON and SOUND_VOLUME constants, whose tracks buildScrollStates
     * builds from colorScrollBar and colorScrollBarVisibleRegion.
     */
    private static final int[][] stateTable = {
        stateIds,
        {
            0,
            MenuScreen.TITLE_ID,
        },
        {
            0,
            MenuScreen.SOUND_BUTTON_ID,
            2,
            MenuScreen.SOUND_BUTTON_ACTION,
            4,
            MenuScreen.SOUND_BUTTON_DEFAULT,
        },
        {
            0,
            MenuScreen.SOUND_VOLUME_ID,
            2,
            MenuScreen.SOUND_VOLUME_ACTION,
            4,
            MenuScreen.SOUND_VOLUME_DEFAULT,
        },
    };

    public static void apply(final MenuScreen menu)
    {
        ButtonStyles.applyScaled(menu, 0.5f);
    }

    public static void applyScaled(final MenuScreen menu, final float shade)
    {
        final PropertyBag properties = menu.getAttributes();
        // Each of the four ids is paired with -2 before attachAll receives them.
        final int[] interleaved = IntPairSet.interleave(ButtonStyles.scrollIds, -2);
        final KeyframeTrack[] states = buildScrollStates(properties, shade);
        BatchAnimNode.attachAll(menu, interleaved,
            17,
            states, ButtonStyles.stateTable);
    }

    public static void addStates(final ObjectBlockList list, final PropertyBag properties, final float shade)
    {
        // The same shade goes into all four channel arguments. The packed value is the extra
        // colour argument of each createTrack3 call below.
        final int scale = ColorUtil.packFloatArgb(shade, shade, shade, shade);
        // colorTextDefault is read at indices 0 to 6, one index per track, except that index 6
        // serves both the BUTTON_UP_UNUSED and BUTTON_UP_UNUSED_FLAG tracks.
        list.add(CurveFactory.createFlat(MenuScreen.BUTTON_UP_ID, properties.getIntAt("colorTextDefault", 0), 2));
        // Durations come from named properties: buttonActiveDuration here, then activatingDuration
        // and deactivatingDuration for the value tracks.
        list.add(CurveFactory.create2D(MenuScreen.BUTTON_UP_ACTION, properties.getIntAt("colorTextDefault", 1), 2,
            properties.getInt("buttonActiveDuration")));
        list.add(
            CurveFactory.createTrack3(MenuScreen.BUTTON_UP_IMAGE_FRAME, scale, properties.getIntAt("colorTextDefault", 2), 2, 750, 1,
                1));
        list.add(
            CurveFactory.createTrack3(MenuScreen.BUTTON_UP_ACTIVE_FRAME, scale, properties.getIntAt("colorTextDefault", 3), 2, 750, 1,
                1));
        list.add(CurveFactory.create2D(MenuScreen.BUTTON_UP_VALUE, properties.getIntAt("colorTextDefault", 4), 2,
            properties.getInt("activatingDuration")));
        list.add(CurveFactory.create2D(MenuScreen.BUTTON_DOWN_VALUE, properties.getIntAt("colorTextDefault", 5), 2,
            properties.getInt("deactivatingDuration")));
        list.add(CurveFactory.createFlat(MenuScreen.BUTTON_UP_UNUSED, properties.getIntAt("colorTextDefault", 6), 2));
        list.add(
            CurveFactory.createTrack3(MenuScreen.BUTTON_UP_UNUSED_FLAG, scale, properties.getIntAt("colorTextDefault", 6), 2, 750,
                1, 1));
    }

    /**
     * Puts the eight button tracks first, then six scroll tracks, so the array holds fourteen
     * entries. Each createTrack2 call takes index 1 and then index 0 of its colour property, plus
     * scrollBarDeactivatingDuration.
     */
    private static KeyframeTrack[] buildScrollStates(final PropertyBag properties, final float scale)
    {
        final ObjectBlockList list = new ObjectBlockList(16, 16);
        addStates(list, properties, scale);
        list.add(
            CurveFactory.createFlat(MenuScreen.SOUND_BUTTON_ID, properties.getIntAt("colorScrollBar", 0), 1));
        list.add(
            CurveFactory.createFlat(MenuScreen.SOUND_BUTTON_ACTION, properties.getIntAt("colorScrollBar", 1), 1));
        list.add(
            CurveFactory.createTrack2(MenuScreen.SOUND_BUTTON_DEFAULT, properties.getIntAt("colorScrollBar", 1),
                properties.getIntAt("colorScrollBar", 0), 1, properties.getInt("scrollBarDeactivatingDuration"), 1, 2));
        list.add(
            CurveFactory.createFlat(MenuScreen.SOUND_VOLUME_ID,
                properties.getIntAt("colorScrollBarVisibleRegion", 0), 1));
        list.add(
            CurveFactory.createFlat(MenuScreen.SOUND_VOLUME_ACTION,
                properties.getIntAt("colorScrollBarVisibleRegion", 1), 1));
        list.add(
            CurveFactory.createTrack2(MenuScreen.SOUND_VOLUME_DEFAULT,
                properties.getIntAt("colorScrollBarVisibleRegion", 1),
                properties.getIntAt("colorScrollBarVisibleRegion", 0), 1,
                properties.getInt("scrollBarDeactivatingDuration"), 1, 2));
        // The array is sized from the list, so it holds exactly the tracks added above.
        final KeyframeTrack[] array = new KeyframeTrack[list.size()];
        list.copyTo(array);
        return array;
    }
}
