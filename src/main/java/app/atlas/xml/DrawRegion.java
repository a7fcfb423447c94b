/*
 * Describes one placement of an image region inside a frame: which region, its transform and its
 * draw position. readAttributes gathers a draw_region element's attributes and passes them to
 * applyAttributes, which Frame also calls directly. The position comes either from explicit
 * drawPosX and drawPosY or from an anchor resolved by LayoutUtils.placeIntRect against the
 * region's size. Integer.MIN_VALUE marks an unset coordinate and -1 marks an unset anchor.
 */
package app.atlas.xml;

import app.geom3d.Rect2D;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.layout.LayoutUtils;

import app.resid.NamedLookup;

import ads.sort.ValueSupplier;

import ads.util.ObjectBlockList;

import xmldata.XmlDataObject;

public class DrawRegion extends XmlDataObject {
    private final static ValueSupplier factory;

    static {
        factory = new DrawRegionFactory();
    }

    private XmlImageRegion region;
    private int transform;
    private int drawPosX, drawPosY;

    /**
     * Reads the draw_region children with no wrapping list tag, handing over the image regions
     * used to resolve regLabel.
     */
    public static ObjectBlockList readDrawRegions(XmlPullParser fParser, XmlImageRegion[] imgRegions)
            throws IOException, XmlPullParserException {
        return XmlDataObject.readList(fParser, factory,
                null, "draw_region", imgRegions,
                8, 10);
    }


    /**
     * Attributes may come in any order, because everything is collected into locals and applied
     * once at the end. An unknown region label raises IOException, while an unknown attribute name
     * raises IllegalArgumentException.
     */
    @Override
    public void readAttributes(XmlPullParser xmlParser, Object imgRegions) throws IOException {
        XmlImageRegion attached = null;
        int anchor = -1, drawPosX = Integer.MIN_VALUE, drawPosY = Integer.MIN_VALUE;
        int transform = 0;
        int attrCount = xmlParser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String name = xmlParser.getAttributeName(i);
            String value = xmlParser.getAttributeValue(i);
            if (applyAttribute(name, value))
                continue;
            if (name.compareTo("regLabel") == 0) {
                int ridx = NamedLookup.indexOfNamedInArray((XmlImageRegion[]) imgRegions, value, 0);
                if (ridx == -1) {
                    throw new IOException
                            ("XmlDataDrawRegion.createFromXml(): Invalid image region label - " + value);
                } else
                    attached = ((XmlImageRegion[]) imgRegions)[ridx];
            } else if (name.compareTo("anchor") == 0)
                anchor = XmlG2DUtil.parseAnchor(value);
            else if (name.compareTo("transform") == 0)
                transform = XmlG2DUtil.parseTransform(value);
            else if (name.compareTo("drawPosX") == 0)
                drawPosX = Integer.parseInt(value);
            else if (name.compareTo("drawPosY") == 0)
                drawPosY = Integer.parseInt(value);
            else
                throw new IllegalArgumentException("XmlDataDrawRegion(): Invalid attribute in XML: " + name);
        }

        applyAttributes(attached, drawPosX, drawPosY, anchor, transform);
    }

    public int getDrawPosX() {
        return drawPosX;
    }

    public int getDrawPosY() {
        return drawPosY;
    }

    public XmlImageRegion getRegion() {
        return region;
    }

    public int getTransform() {
        return transform;
    }

    /**
     * Places a rectangle the size of the region at the origin using the anchor and transform, then
     * takes the rectangle's resulting left and top as the draw position.
     */
    protected void applyAnchor(XmlImageRegion region, int anchor, int drawTransform) {
        Rect2D rc1 = new Rect2D();
        LayoutUtils.placeIntRect(0, 0, region.getSizeX(), region.getSizeY(),
                anchor, drawTransform, rc1);
        applyPosition(region, rc1.left, rc1.top, drawTransform);
    }

    protected void applyPosition(XmlImageRegion region, int drawPosX, int drawPosY, int drawTransform) {
        setRegion(region);
        setTransform(drawTransform);
        setDrawPosX(drawPosX);
        setDrawPosY(drawPosY);
    }

    public void setDrawPosX(int x) {
        drawPosX = x;
    }

    public void setDrawPosY(int y) {
        drawPosY = y;
    }

    public void setRegion(XmlImageRegion imgRegion) {
        region = imgRegion;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    /**
     * A region is required. An anchor cannot be combined with either coordinate, and one given
     * coordinate is enough to trigger that error. When neither an anchor nor coordinates are
     * given, the Integer.MIN_VALUE sentinels are stored unchanged as the position.
     */
    protected void applyAttributes(XmlImageRegion attached, int drawPosX, int drawPosY, int anchor, int transform) {
        if (attached == null)
            throw new IllegalArgumentException
                    ("XmlDataDrawRegion.createFromXml(): No image region specified!");
        if (anchor != -1) {
            if (drawPosX != Integer.MIN_VALUE || drawPosY != Integer.MIN_VALUE)
                throw new IllegalArgumentException
                        ("XmlDataDrawRegion.createFromXml(): Anchor and drawPosX/Y are mutually exclusive!");
            applyAnchor(attached, anchor, transform);
        } else
            applyPosition(attached, drawPosX, drawPosY, transform);
    }

}
