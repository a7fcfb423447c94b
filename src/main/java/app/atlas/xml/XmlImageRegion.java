/*
 * Reads rectangular regions of atlas images from a pull-parser XML stream and packs them into a
 * flat int array. createFromXml walks a regions element whose children are either single region
 * elements, read by the parsing constructor, or region_block elements. createBlockFromXml cuts
 * each region_block into an even grid over one image, with numbered labels. Image references are
 * resolved by label against the ImageFile array passed in, so that array must already be filled.
 * packRegions then writes each region's image index and rectangle in list order.
 */
package app.atlas.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.resid.NamedLookup;
import ads.util.ObjectBlockList;
import xmldata.XmlDataObject;

public class XmlImageRegion extends XmlDataObject {
    private ImageFile image;
    private int sizeX;
    private int sizeY;
    private int posX;
    private int posY;

    // Construction
    public XmlImageRegion() {
        super();
    }

    /**
     * Reads one region element's attributes. Any attribute that the base class accepts through
     * applyAttribute is consumed first, and any other name outside imgLabel, posX, posY, sizeX and
     * sizeY throws. A missing number stays 0 and a missing imgLabel leaves the image null. The
     * parser stays on the start tag.
     */
    public XmlImageRegion(XmlPullParser parser, ImageFile[] arrImageFiles) throws IOException {
        super();

        ImageFile image = null;
        int posX = 0, posY = 0, sizeX = 0, sizeY = 0;
        for (int i = 0, nn = parser.getAttributeCount(); i < nn; ++i) {
            String xmlAttr = parser.getAttributeName(i);
            String xmlData = parser.getAttributeValue(i);
            if (!applyAttribute(xmlAttr, xmlData)) {
                if (xmlAttr.compareTo("imgLabel") == 0) {
                    // An unknown image label is reported as an IOException, while an unknown
                    // attribute name is an IllegalArgumentException.
                    int idx = NamedLookup.indexOfNamedInArray(arrImageFiles, xmlData, 0);
                    if (idx == -1)
                        throw new IOException("createImageRegionData(): Invalid image file label - " + xmlData);

                    image = arrImageFiles[idx];
                } else if (xmlAttr.compareTo("posX") == 0) {
                    posX = Integer.parseInt(xmlData);
                } else if (xmlAttr.compareTo("posY") == 0) {
                    posY = Integer.parseInt(xmlData);
                } else if (xmlAttr.compareTo("sizeX") == 0) {
                    sizeX = Integer.parseInt(xmlData);
                } else if (xmlAttr.compareTo("sizeY") == 0) {
                    sizeY = Integer.parseInt(xmlData);
                } else {
                    throw new IllegalArgumentException("XmlDataImageRegion(): Invalid attribute in XML: " + xmlAttr);
                }
            }
        }

        setImage(image);
        setPosX(posX);
        setPosY(posY);
        setSizeX(sizeX);
        setSizeY(sizeY);
    }

    // Construction helper
    private static XmlImageRegion[] createBlockFromXml(XmlPullParser parser, ImageFile[] arrImageFiles) throws IOException {
        // Unlike the constructor, this never calls applyAttribute, so any attribute outside these
        // four throws. All four are needed by the slicing below.
        String labelStart = null;
        ImageFile image = null;
        int nRegsX = 0, nRegsY = 0, nRegs = 0;
        for (int i = 0, nn = parser.getAttributeCount(); i < nn; ++i) {
            String xmlAttr = parser.getAttributeName(i);
            String xmlData = parser.getAttributeValue(i);
            if (xmlAttr.compareTo("labelStart") == 0) {
                labelStart = xmlData;
            } else if (xmlAttr.compareTo("imgLabel") == 0) {
                int idx = NamedLookup.indexOfNamedInArray(arrImageFiles, xmlData, 0);
                if (idx == -1)
                    throw new IOException("createImageRegionDataBlock: Invalid image file label - " + xmlData);

                image = arrImageFiles[idx];
            } else if (xmlAttr.compareTo("nRegsX") == 0) {
                nRegsX = Integer.parseInt(xmlData);
            } else if (xmlAttr.compareTo("nRegsY") == 0) {
                nRegsY = Integer.parseInt(xmlData);
            } else {
                throw new IllegalArgumentException("XmlDataImageRegion.createBlockFromXml(): Invalid attribute in XML: " + xmlAttr);
            }
        }

        // Both counts default to 0. If either is 0, the integer division below throws
        // ArithmeticException, so both must be positive.
        nRegs = (nRegsX * nRegsY);
        XmlImageRegion[] regions = new XmlImageRegion[nRegs];

        String labelPrefix = stripTrailingDigits(labelStart);
        int labelID = parseTrailingInt(labelStart, labelPrefix);
        // Integer division drops the remainder. For example, a 100 by 64 image with nRegsX 3 and
        // nRegsY 2 gives 33 by 32 slices, and pixel column 99 is left in no region.
        int sliceW = image.getSizeX() / nRegsX, sliceH = image.getSizeY() / nRegsY;
        for (int y = 0, index = 0; y < nRegsY; ++y) {
            for (int x = 0; x < nRegsX; ++x, ++index) {
                XmlImageRegion region = new XmlImageRegion();
                // index runs row by row from 0. With labelPrefix "tile" and labelID 3, a 2 by 2
                // block is named tile3 and tile4 on the first row and tile5 and tile6 on the
                // second.
                region.setName(labelPrefix + (labelID + index));
                region.setImage(image);
                region.setPosX(sliceW * x);
                region.setPosY(sliceH * y);
                region.setSizeX(sliceW);
                region.setSizeY(sliceH);
                regions[index] = region;
            }
        }

        return regions;
    }

    /**
     * Returns every region in document order, with setIndex giving each its position in the list
     * so it matches the returned array. Labels produced by a block are checked against all regions
     * added before them, and a duplicate throws. A single region is instead passed to onAdded with
     * the list so far.
     */
    public static XmlImageRegion[] createFromXml(XmlPullParser parser, ImageFile[] arrImageFiles) throws IOException, XmlPullParserException
    {
        ObjectBlockList listRegions = new ObjectBlockList(32, 32);

        // skip ahead to the first start tag
        while (parser.nextTag() != XmlPullParser.START_TAG)
            continue;

        String tag = "regions";
        XmlImageRegion[] arrRegions = null;
        // The first element must be named regions, otherwise require throws
        // XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, null, tag);
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            tag = parser.getName();
            if (tag.compareTo("region_block") == 0) {
                XmlImageRegion[] newRegions = createBlockFromXml(parser, arrImageFiles);
                for (int i = 0, nn = newRegions.length; i < nn; ++i) {
                    XmlImageRegion newRegion = newRegions[i];
                    String strLabel = newRegion.getName();
                    if (NamedLookup.indexOfNamed(listRegions, strLabel, 0) != -1)
                        throw new IllegalArgumentException("XmlDataImageRegion.createFromXml(): Duplicate label error: " + strLabel);

                    newRegion.setIndex(listRegions.size());
                    listRegions.add(newRegion);
                }
            } else if (tag.compareTo("region") == 0) {
                XmlImageRegion region = new XmlImageRegion(parser, arrImageFiles);
                region.onAdded(listRegions);
                region.setIndex(listRegions.size());
                listRegions.add(region);
            } else {
                throw new IllegalArgumentException("XmlDataImageRegion.loadImageRegionData(): Unknown tag: " + tag);
            }

            // Both handlers read only attributes, so each child must be empty apart from
            // whitespace. nextTag then lands on its end tag, which require checks against the same
            // tag name.
            parser.nextTag(); // move past the end of the region tag
            parser.require(XmlPullParser.END_TAG, null, tag);
        }

        int nn = listRegions.size();
        // With no children the result stays null rather than an empty array, so callers, including
        // packRegions, must handle null.
        if (nn > 0) {
            arrRegions = new XmlImageRegion[nn];
            listRegions.copyTo(arrRegions);
        }

        return arrRegions;
    }

    /**
     * Layout is count, then -1, then five ints per region: image index, posX, posY, sizeX, sizeY.
     * Three regions give 2 + 3 * 5 = 17 ints, and region i starts at 2 + 5 * i. Every region needs
     * an image, because its index is read.
     */
    public static int[] packRegions(XmlImageRegion[] arrRegions) {
        final int chunkSize = 5;
        int nSize = 2, nn = arrRegions.length;
        int[] arrData = new int[nSize += (nn * chunkSize)];

        int index = 0;
        arrData[index++] = nn;
        arrData[index++] = -1;

        for (int i = 0; i < nn; ++i) {
            XmlImageRegion region = arrRegions[i];
            arrData[index + 0] = region.getImage().getIndex();
            arrData[index + 1] = region.getPosX();
            arrData[index + 2] = region.getPosY();
            arrData[index + 3] = region.getSizeX();
            arrData[index + 4] = region.getSizeY();

            index += chunkSize;
        }

        return arrData;
    }

    // Data set/get
    public void setSizeY(int sizeY) {
        this.sizeY = sizeY;
    }

    public ImageFile getImage() {
        return image;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getSizeX() {
        return sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public void setImage(ImageFile image) {
        this.image = image;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setSizeX(int sizeX) {
        this.sizeX = sizeX;
    }

}
