/*
 * Static helpers for layout. They turn screen values into fractions of a rectangle, place boxes
 * around an anchor, and rotate or mirror boxes by one of eight orientation codes. They also merge
 * channel groups found under scene nodes. In the placement helpers, alignment bit 2 anchors at the
 * max X edge and bit 4 at the X center, while 0x10 and 0x20 do the same on Y; with none of these
 * set, the anchor is the min edge. Bit 1 of the swap argument exchanges width and height.
 * layoutRect uses the shared scratchRect, and resolveTarget reconfigures a shared static sink on
 * every call.
 */
package app.layout;

import ads.collections.IntPairSet;
import ads.render.WordFlags;
import ads.sort.FilteredSink;
import ads.util.ObjectBlockList;
import ads.view.Comparators;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Rect2D;
import app.resource.ResourceBank;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import com.nornetor.jmes.math.vec.VecF3D;
import strutil.TextUtils;

public abstract class LayoutUtils {

    /**
     * Matcher handed to the sink that resolveTarget uses to collect groups.
     */
    public static final ChannelNodeMatcher defaultHelper = new ChannelNodeMatcher();

    /**
     * rotationIndex returns a name's position here, a code from 0 to 7 of the kind that the
     * rotation helpers take.
     */
    public static final String[] rotationNames = {
            "NONE",
            "ROT90",
            "ROT180",
            "ROT270",
            "MIRROR",
            "MIRROR_ROT90",
            "MIRROR_ROT180",
            "MIRROR_ROT270"
    };

    private static final BoundingBox2 scratchRect = new BoundingBox2();

    public static float toLocalY(Rect2D canvas, float screenY) {
        // Example: top 20, height 40 and screenY 40 give 0.5.
        return (screenY - canvas.top) / canvas.height;
    }

    public static float toLocalX(Rect2D canvas, float screenX) {
        return (screenX - canvas.left) / canvas.width;
    }

    public static void releaseChildren(SceneNode node) {
        // Scans the sparse children until getChildrenCount non-null entries are seen. It calls
        // isActive3 on each Drawable2 without bit 524288 and ignores the result.
        int remaining = node.getChildrenCount();
        int found = 0;
        for (int index = 0; found < remaining; index++) {
            WordFlags entry = node.childAt(index);
            if (entry == null) {
                continue;
            }
            if (entry instanceof Drawable2) {
                if (!entry.containsAny(524288)) {
                    ((Drawable2) entry).isActive3();
                }
            }
            found++;
        }
    }

    public static float rotationAngle(int rotation) {
        // Codes 1 and 5 give 3π/2, 3 and 7 give π/2, and 2 and 6 give π radians; 0, 4 and any
        // other value give 0.
        if (rotation == 1) {
            return 4.712389F;
        }
        if (rotation == 3) {
            return 1.5707964F;
        }
        if (rotation == 2) {
            return 3.1415927F;
        }
        if (rotation == 5) {
            return 4.712389F;
        }
        if (rotation == 7) {
            return 1.5707964F;
        }
        if (rotation == 6) {
            return 3.1415927F;
        }
        return 0.0F;
    }

    public static void orientRect(float width, float height, int rotation, BoundingBox2 result) {
        // Writes the box a width×height rectangle covers after orientation, with one corner at the
        // origin. Codes 1, 3, 5 and 7 exchange the extents: code 1 with width 40 and height 10
        // gives x 0..10 and y -40..0.
        switch (rotation) {
        case 1:
            result.minX = 0.0F;
            result.minY = -width;
            result.maxX = height;
            result.maxY = 0.0F;
            break;
        case 2:
            result.minX = -width;
            result.minY = -height;
            result.maxX = 0.0F;
            result.maxY = 0.0F;
            break;
        case 3:
            result.minX = -height;
            result.minY = 0.0F;
            result.maxX = 0.0F;
            result.maxY = width;
            break;
        case 4:
            result.minX = -width;
            result.minY = 0.0F;
            result.maxX = 0.0F;
            result.maxY = height;
            break;
        case 5:
            result.minX = 0.0F;
            result.minY = 0.0F;
            result.maxX = height;
            result.maxY = width;
            break;
        case 6:
            result.minX = 0.0F;
            result.minY = -height;
            result.maxX = width;
            result.maxY = 0.0F;
            break;
        case 7:
            result.minX = -height;
            result.minY = -width;
            result.maxX = 0.0F;
            result.maxY = 0.0F;
            break;
        default:
            result.minX = 0.0F;
            result.minY = 0.0F;
            result.maxX = width;
            result.maxY = height;
            break;
        }
    }

    public static void transformRect(BoundingBox2 source, int rotation, BoundingBox2 result) {
        // Each case negates or exchanges the axes so that min stays at or below max: code 2 turns
        // x 1..3, y 2..5 into x -3..-1, y -5..-2.
        switch (rotation) {
        case 1:
            result.minX = -source.maxY;
            result.minY = source.minX;
            result.maxX = -source.minY;
            result.maxY = source.maxX;
            break;
        case 2:
            result.minX = -source.maxX;
            result.minY = -source.maxY;
            result.maxX = -source.minX;
            result.maxY = -source.minY;
            break;
        case 3:
            result.minX = source.minY;
            result.minY = -source.maxX;
            result.maxX = source.maxY;
            result.maxY = -source.minX;
            break;
        case 4:
            result.minX = -source.maxX;
            result.minY = source.minY;
            result.maxX = -source.minX;
            result.maxY = source.maxY;
            break;
        case 5:
            result.minX = -source.maxY;
            result.minY = -source.maxX;
            result.maxX = -source.minY;
            result.maxY = -source.minX;
            break;
        case 6:
            result.minX = source.minX;
            result.minY = -source.maxY;
            result.maxX = source.maxX;
            result.maxY = -source.minY;
            break;
        case 7:
            result.minX = source.minY;
            result.minY = source.minX;
            result.maxX = source.maxY;
            result.maxY = source.maxX;
            break;
        default:
            result.minX = source.minX;
            result.minY = source.minY;
            result.maxX = source.maxX;
            result.maxY = source.maxY;
            break;
        }
    }

    public static float toSignedRange(float value) {
        // Maps 0..1 onto -1..1: 0 gives -1, 0.5 gives 0, and 1 gives 1.
        return value * 2.0F - 1.0F;
    }

    public static float invertSignedRange(float value) {
        // Mirror of toSignedRange: 0 gives 1 and 1 gives -1.
        return 1.0F - value * 2.0F;
    }

    private static void placeBox(
            float anchorX, float anchorY, float anchorZ,
            float width, float height, float depth,
            float factorX, float factorY, float factorZ,
            int flags, BoundingBox result) {

        // Only width and height are exchanged; depth is never exchanged.
        if (isSwapped(flags)) {
            float tmp = width;
            width = height;
            height = tmp;
        }

        // The origin is the anchor minus size×factor, so factor 0 puts the anchor at min, 1 at max
        // and 0.5 at the center: anchorX 100, width 40 and factor 0.5 give 80..120.
        float originX = anchorX - width * factorX;
        float originY = anchorY - height * factorY;
        float originZ = anchorZ - depth * factorZ;

        result.minX = originX;
        result.minY = originY;
        result.minZ = originZ;
        result.maxX = originX + width;
        result.maxY = originY + height;
        result.maxZ = originZ + depth;
    }

    public static void placeRect(
            float anchorX, float anchorY, float width, float height,
            float factorX, float factorY, int flags, BoundingBox2 result) {

        if (isSwapped(flags)) {
            float tmp = width;
            width = height;
            height = tmp;
        }

        float originX = anchorX - width * factorX;
        float originY = anchorY - height * factorY;

        result.minX = originX;
        result.minY = originY;
        result.maxX = originX + width;
        result.maxY = originY + height;
    }

    public static void placeAligned(
            float anchorX, float anchorY, float width, float height,
            int alignment, int mirror, BoundingBox2 result) {

        // Bit 2 takes precedence over bit 4, and 0x10 over 0x20.
        if (isSwapped(mirror)) {
            float tmp = width;
            width = height;
            height = tmp;
        }

        float originX = anchorX;
        float originY = anchorY;

        if ((alignment & 2) != 0) {
            originX -= width;
        } else if ((alignment & 4) != 0) {
            originX -= width * 0.5F;
        }

        if ((alignment & 0x10) != 0) {
            originY -= height;
        } else if ((alignment & 0x20) != 0) {
            originY -= 0.5F * height;
        }

        result.minX = originX;
        result.minY = originY;
        result.maxX = originX + width;
        result.maxY = originY + height;
    }

    public static void placeIntRect(
            int x, int y, int width, int height,
            int alignment, int mirror, Rect2D result) {

        if (isSwapped(mirror)) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        int originX = x;
        int originY = y;

        if ((alignment & 2) != 0) {
            originX -= width;
        } else if ((alignment & 4) != 0) {
            // Integer halving truncates, so a width of 5 shifts the origin by 2. Unlike the float
            // helpers, this one stores width and height rather than max corners.
            originX -= width / 2;
        }

        if ((alignment & 0x10) != 0) {
            originY -= height;
        } else if ((alignment & 0x20) != 0) {
            originY -= height / 2;
        }

        result.left = originX;
        result.top = originY;
        result.width = width;
        result.height = height;
    }

    public static void alignBox(BoundingBox bounds, VecF3D alignment, int flags, BoundingBox result) {
        float minX = bounds.minX;
        float minY = bounds.minY;
        float minZ = bounds.minZ;
        float width = bounds.maxX - minX;
        float height = bounds.maxY - minY;
        float depth = bounds.maxZ - minZ;
        // The anchor is the box's own min corner, so the result is the same box shifted back by
        // size×factor: min 0, width 10 and factor 1 give -10..0.
        placeBox(minX, minY, minZ, width, height, depth, alignment.x, alignment.y, alignment.z, flags, result);
    }

    public static VecF3D createAlignment(int flags) {
        // -1 stands for no alignment and yields null.
        if (flags != -1) {
            VecF3D result = new VecF3D();
            setAlignment(flags, result);
            return result;
        }
        return null;
    }

    public static void setAlignment(int flags, VecF3D result) {
        result.x = alignFactorX(flags);
        result.y = alignFactorY(flags);
        result.z = alignFactorZ(flags);
    }

    public static float alignFactorX(int flags) {
        if ((flags & 2) != 0) {
            return 1.0F;
        }
        if ((flags & 4) != 0) {
            return 0.5F;
        }
        return 0.0F;
    }

    public static float alignFactorY(int flags) {
        if ((flags & 0x10) != 0) {
            return 1.0F;
        }
        if ((flags & 0x20) != 0) {
            return 0.5F;
        }
        return 0.0F;
    }

    public static float alignFactorZ(int flags) {
        // Returns 0 for any flags.
        return 0.0F;
    }

    public static float alignX(float left, float right, int flags) {
        if ((flags & 2) != 0) {
            return right;
        }
        if ((flags & 4) != 0) {
            return (left + right) / 2.0F;
        }
        return left;
    }

    public static float alignY(float top, float bottom, int flags) {
        if ((flags & 0x10) != 0) {
            return bottom;
        }
        if ((flags & 0x20) != 0) {
            return (top + bottom) / 2.0F;
        }
        return top;
    }

    public static int withMirror(int flags, int mirror) {
        // Only a mirror value of 1 sets bit 8; every other value clears it.
        if (mirror == 1) {
            return flags | 8;
        }
        return flags & ~8;
    }

    public static void layoutRect(
            BoundingBox2 source, BoundingBox2 result,
            float canvasHeight, float canvasWidth, int alignment) {

        // With bit 8 set, the remaining bits are used as an orientation code for transformRect.
        if ((alignment & 8) != 0) {
            transformRect(source, alignment & ~8, result);
            return;
        }

        BoundingBox2 scratch = scratchRect;
        float minX = source.minX;
        float minY = source.minY;
        float width = source.maxX - minX;
        float height = source.maxY - minY;

        // canvasHeight and canvasWidth are passed as the X and Y factors, and alignment is passed
        // as the swap flags; the result is copied out through scratchRect.
        placeRect(minX, minY, width, height, canvasHeight, canvasWidth, alignment, scratch);

        result.minX = scratch.minX;
        result.minY = scratch.minY;
        result.maxX = scratch.maxX;
        result.maxY = scratch.maxY;
    }

    public static void computeOffset(
            BoundingBox bounds, BoundingBox parent,
            float factorX, float factorY, int flags, VecF3D result) {

        // Uses its own bits: 1 and 2 on X, 8 and 0x10 on Y, falling back to the difference between
        // centers. Example: minX 10, parent minX 4, factorX 2 and flag 1 give 8.
        if ((flags & 1) != 0) {
            result.x = bounds.minX - parent.minX + factorX;
        } else if ((flags & 2) != 0) {
            result.x = bounds.maxX - parent.maxX - factorX;
        } else {
            result.x = bounds.getCenterX() - parent.getCenterX();
        }

        if ((flags & 8) != 0) {
            result.y = bounds.minY - parent.minY + factorY;
        } else if ((flags & 0x10) != 0) {
            result.y = bounds.maxY - parent.maxY - factorY;
        } else {
            result.y = bounds.getCenterY() - parent.getCenterY();
        }

        result.z = 0.0F;
    }

    public static int rotationIndex(String name) {
        // Unknown names fall back to code 0.
        int idx = TextUtils.indexOfInArray(rotationNames, name);
        if (idx != -1) {
            return idx;
        }
        return 0;
    }

    public static final boolean passesThreshold(int mode, float value, float threshold) {
        // Mode 0 passes values at or above the threshold and mode 1 passes values at or below it,
        // so an equal value passes both; any other mode always passes.
        if (mode == 0) {
            return value >= threshold;
        }
        if (mode == 1) {
            return threshold >= value;
        }
        return true;
    }

    public static boolean isMirrored(int flags) {
        // Any value of 4 or more counts, matching the MIRROR codes 4 to 7 in rotationNames.
        return flags >= 4;
    }

    public static boolean isSwapped(int flags) {
        return (flags & 1) != 0;
    }

    /**
     * data[0] holds the entry count, and data[i+2] holds each entry's offset. At that offset,
     * index +3 holds the length and the characters start at +4. Each prefixed name is registered,
     * and the first id, or -1 when the count is 0, is returned and also stored in data[1] as a
     * short.
     */
    public static int internStrings(ResourceBank bank, String prefix, short[] data, int options) {
        int total = data[0];
        int result = -1;

        for (int i = 0; i < total; i++) {
            short offset = data[i + 2];
            short length = data[offset + 3];
            String name = prefix;
            for (int c = 0; c < length; c++) {
                name += (char) data[offset + 4 + c];
            }
            int id = bank.requestIndex(name, 2, options);
            if (i == 0) {
                result = id;
            }
        }

        data[1] = (short) result;
        return result;
    }

    public static void layoutAll(SceneNode node) {
        // MAX_VALUE disables the layer filter, a null set disables the first/second check, and
        // lock bit 1 is on.
        layoutChildren(node, Integer.MAX_VALUE, null, 1, null);
    }

    public static void layoutChildren(
            SceneNode node, int filter, IntPairSet fmSets, int lockFlag, String label) {
        ObjectBlockList children = node.getChildren();
        String defaultLabel = label;
        if (defaultLabel == null) {
            defaultLabel = node.getName();
        }
        int count = node.getChildrenCount();
        // Without bit 16, the count comes from getChildrenCount2 instead.
        if (!node.containsAny(16)) {
            count = node.getChildrenCount2();
        }
        layoutTree(children, 0, count, filter, fmSets, lockFlag, defaultLabel);
    }

    public static void layoutTree(
            ObjectBlockList list, int startIndex, int count, int filter,
            IntPairSet fmSets, int lockFlag, String debugLabel) {

        // The scan runs from index 0 up to startIndex+count, and the three scratch lists are
        // allocated fresh on every call.
        int total = startIndex + count;
        ObjectBlockList tmp1 = new ObjectBlockList(count, count * 2);
        ObjectBlockList tmp2 = new ObjectBlockList(count, count * 2);
        ObjectBlockList tmp3 = new ObjectBlockList(count, count * 2);

        for (int i = 0; i < total; i++) {
            SceneNode child = (SceneNode) list.get(i);
            if (child == null) {
                continue;
            }
            // A child is skipped if it is null, has bit 524288 set, lacks bit 1024, or is missing
            // from fmSets when a set is given.
            if (child.containsAny(524288)) {
                continue;
            }
            if (!child.containsAny(1024)) {
                continue;
            }
            if (fmSets != null && !fmSets.contains(child.first(), child.second())) {
                continue;
            }

            resolveTarget(child, tmp1);
            int groupCount = tmp1.size();

            for (int g = 0; g < groupCount; g++) {
                ChannelNode group = (ChannelNode) tmp1.get(g);
                if (group.containsAny(524288)) {
                    continue;
                }
                if (!group.containsAny(1024)) {
                    continue;
                }
                if (filter != Integer.MAX_VALUE && filter != group.getLayerFlags()) {
                    continue;
                }

                tmp3.add(group);

                // Groups with word-3 bit 8 collect matching groups from siblings at i onward,
                // including the current child.
                if (group.containsAnyAt(3, 8)) {
                    for (int j = i; j < total; j++) {
                        SceneNode sibling = (SceneNode) list.get(j);
                        if (sibling == null) {
                            continue;
                        }
                        if (sibling.containsAny(524288)) {
                            continue;
                        }
                        if (!sibling.containsAny(1024)) {
                            continue;
                        }
                        if (fmSets != null && !fmSets.contains(sibling.first(), sibling.second())) {
                            continue;
                        }

                        resolveTarget(sibling, tmp2);
                        int siblingGroupCount = tmp2.size();
                        int released = 0;

                        for (int sg = 0; sg < siblingGroupCount; sg++) {
                            ChannelNode siblingGroup = (ChannelNode) tmp2.get(sg);
                            if (!siblingGroup.containsAnyAt(3, 8)) {
                                continue;
                            }
                            if (!siblingGroup.containsAny(1024)) {
                                continue;
                            }
                            if (filter != Integer.MAX_VALUE
                                    && filter != siblingGroup.getLayerFlags()) {
                                continue;
                            }
                            if (siblingGroup == group) {
                                continue;
                            }
                            if (siblingGroup.containsAny(524288)) {
                                released++;
                                continue;
                            }
                            if (siblingGroup == group || !group.canAddChild(siblingGroup)) {
                                continue;
                            }
                            tmp3.add(siblingGroup);
                            released++;
                        }

                        // A sibling is marked 524288 only when every one of its groups was already
                        // marked or was just added, so the outer loop skips it later.
                        if (released == siblingGroupCount) {
                            sibling.set(524288);
                        }
                        tmp2.clear();
                    }
                }

                int validGroups = tmp3.size();
                // The set always starts with group, so group receives itself plus the gathered
                // groups. Flags word 2, bit 8 are then set from the last group up to child when it
                // lies under child, otherwise up to that group's parent, or on the group alone
                // when there is no parent.
                if (validGroups > 1) {
                    ChannelNode[] arr = new ChannelNode[validGroups];
                    tmp3.copyTo(arr);
                    group.onChildrenChanged(arr);

                    ChannelNode last = arr[validGroups - 1];
                    SceneNode target = (SceneNodes.isDescendantOf(last, child)) ? child : last.getParent();
                    if (target == null) {
                        last.setAt(2, 8);
                    } else {
                        SceneNodes.setFlagsUntil(last, 2, 8, target);
                    }
                } else if ((lockFlag & 1) != 0) {
                    group.set(524288);
                }

                tmp3.clear();
            }

            tmp1.clear();
        }
    }

    public static void layoutList(
            ObjectBlockList list, int filter, IntPairSet fmSets,
            int parentIndex, String debugLabel) {
        // parentIndex is passed through as lockFlag.
        layoutTree(list, 0, list.size(), filter, fmSets, parentIndex, debugLabel);
    }

    public static Object resolveTarget(SceneNode node, ObjectBlockList out) {
        // The comparator sink is static and is reconfigured to collect into out on every call,
        // then executed on node.
        FilteredSink fs = Comparators.floatComparator;
        fs.collectInto(out, defaultHelper);
        return SceneNodes.execute(node, fs);
    }

}
