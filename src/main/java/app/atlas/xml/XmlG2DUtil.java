/*
 * Maps text values from atlas XML attributes to integer codes. An anchor such as "left,top"
 * becomes the OR of one horizontal bit (1, 2 or 4) and one vertical bit (8, 16, 32 or 64). A
 * transform name becomes a code from 0 to 7. Matching is exact and case-sensitive, and any unknown
 * string throws IllegalArgumentException.
 */
package app.atlas.xml;

public class XmlG2DUtil {
    public static int parseAnchor(String strAnchor) {
        // Split into the x and y anchor strings
        int nOff = strAnchor.indexOf(',');
        // Without a comma indexOf gives -1 and substring throws. Spaces around the comma are kept,
        // so they then fail the exact matches below.
        String strAnchorX = strAnchor.substring(0, nOff);
        String strAnchorY = strAnchor.substring(nOff + 1);

        // The horizontal and vertical bits never overlap, so "hcenter,bottom" gives 4 | 16 = 20.
        int flags = parseAnchorX(strAnchorX) | parseAnchorY(strAnchorY);
        return flags;
    }

    public static int parseAnchorX(String strAnchor) {
        if (strAnchor.compareTo("left") == 0)
            return 1; //LEFT;

        if (strAnchor.compareTo("right") == 0)
            return 2; //RIGHT;

        if (strAnchor.compareTo("hcenter") == 0)
            return 4; //CENTER;

        throw new IllegalArgumentException("XmlG2DUtil.getAnchorXFromString(): " + strAnchor);
    }

    public static int parseAnchorY(String strAnchor) {
        if (strAnchor.compareTo("top") == 0)
            return 8; //TOP;

        if (strAnchor.compareTo("bottom") == 0)
            return 16; //BOTTOM;

        if (strAnchor.compareTo("vcenter") == 0)
            return 32; //VCENTER;

        if (strAnchor.compareTo("baseline") == 0)
            return 64; //BASELINE;

        throw new IllegalArgumentException("XmlG2DUtil.getAnchorYFromString(): " + strAnchor);
    }

    public static final int parseTransform(String strTrans) {
        // Two pairs of names share a code: flipX and mirror both give 4, and flipY and
        // mirrorRot180 both give 6.
        if (strTrans.compareTo("flipX") == 0)
            return 4; //TRANS_MIRROR

        if (strTrans.compareTo("flipY") == 0)
            return 6; //TRANS_MIRROR_ROT180

        if (strTrans.compareTo("rot90") == 0)
            return 3;

        if (strTrans.compareTo("rot180") == 0)
            return 2;

        if (strTrans.compareTo("rot270") == 0)
            return 1;

        if (strTrans.compareTo("mirror") == 0)
            return 4; //TRANS_MIRROR

        if (strTrans.compareTo("mirrorRot90") == 0)
            return 7; //TRANS_MIRROR_ROT90

        if (strTrans.compareTo("mirrorRot180") == 0)
            return 6; //TRANS_MIRROR_ROT180;

        if (strTrans.compareTo("mirrorRot270") == 0)
            return 5; //TRANS_MIRROR_ROT270;

        if (strTrans.compareTo("none") == 0)
            return 0; //TRANS_NONE;

        throw new IllegalArgumentException("XmlG2DUtil.getTransformFromString(): " + strTrans);
    }
}
