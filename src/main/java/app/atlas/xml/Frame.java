/*
 * Parses the frames section of an atlas into Frame objects, each holding one or more DrawRegion
 * placements, and packs them into an int array. readFrames walks the children of "frames". A
 * frame_block generates a numbered run of single-region frames, while a frame element either names
 * one region or contains draw_region children. Each frame's index is its position in the list, and
 * encodeAnimations writes that index in place of the Frame object.
 */
package app.atlas.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.util.ObjectBlockList;

import app.resid.NamedLookup;

import xmldata.XmlDataObject;

/**
 * A frame read from XML, made of one or more draw regions, encodable into a packed int array.
 */

public class Frame extends XmlDataObject {
    /**
     * Set by setSingleRegion or loadRegions; encodeFrames and the getters assume one of them has
     * run.
     */
    private DrawRegion[] drawRegions;

    /**
     * Builds frame names and region labels by counting up from the trailing numbers of labelStart
     * and regLabelStart. For example, labelStart="f0", regLabelStart="reg10" and nFrames=3 give f0
     * with reg10, f1 with reg11 and f2 with reg12. The anchor defaults to 9 rather than -1, so
     * unless an anchor attribute parses to -1, each frame is placed by anchor. Returns null when
     * nFrames is missing or not positive.
     */
    private static Frame[] readFrameBlock(XmlPullParser xmlParser, XmlImageRegion[] imgRegions) throws IOException {
        String labelStart = null, regLabelStart = null;
        int nFrames = 0, anchor = 9,
                transform = 0;
        Frame[] fd = null;
        int nAttributes = xmlParser.getAttributeCount();
        for (int i = 0; i < nAttributes; i++) {
            String name = xmlParser.getAttributeName(i);
            String value = xmlParser.getAttributeValue(i);

            if (name.compareTo("labelStart") == 0) {
                labelStart = value;
            } else if (name.compareTo("nFrames") == 0) {
                nFrames = Integer.parseInt(value);
            } else if (name.compareTo("regLabelStart") == 0) {
                regLabelStart = value;
            } else if (name.compareTo("anchor") == 0) {
                anchor = XmlG2DUtil.parseAnchor(value);
            } else if (name.compareTo("transform") == 0) {
                transform = XmlG2DUtil.parseTransform(value);
            } else
                throw new IllegalArgumentException("XmlDataFrame.createBlockFromXml(): Invalid attribute in XML: " + name);
        }

        if (nFrames > 0) {
            fd = new Frame[nFrames];
            String strPrefixFrame = XmlDataObject.stripTrailingDigits(labelStart);
            String strPrefixReg = XmlDataObject.stripTrailingDigits(regLabelStart);
            int initIndexFrame = XmlDataObject.parseTrailingInt(labelStart, strPrefixFrame);
            int initIndexReg = XmlDataObject.parseTrailingInt(regLabelStart, strPrefixReg);
            for (int i = 0; i < nFrames; i++) {
                Frame fd1 = new Frame();
                fd1.setName(strPrefixFrame + (initIndexFrame + i));

                String regLabel = strPrefixReg + (initIndexReg + i);
                int regIndex = NamedLookup.indexOfNamedInArray(imgRegions, regLabel, 0);
                if (regIndex == -1) {
                    throw new IOException
                            ("createFrameDataBlock(): Invalid image region label - " + regLabel);
                } else {
                    XmlImageRegion ir = imgRegions[regIndex];
                    DrawRegion dr = new DrawRegion();
                    dr.applyAttributes(ir, Integer.MIN_VALUE, Integer.MIN_VALUE, anchor, transform);
                    fd1.setSingleRegion(dr);
                }
                fd[i] = fd1;
            }
        }
        return fd;
    }

    /**
     * fileImage must be the XmlImageRegion array from the region stage. The method returns null
     * when the section has no children.
     */
    public static Frame[] readFrames(XmlPullParser fParser, Object fileImage) throws IOException, XmlPullParserException {
        ObjectBlockList allFrames = new ObjectBlockList(32, 32);
        XmlImageRegion[] imgRegions = (XmlImageRegion[])fileImage;
        int evt;
        int expected = XmlPullParser.START_TAG;
        // Skips ahead to the first start tag, which the first require call below insists is
        // "frames".
        do {
            evt = fParser.nextTag();
        } while (evt != XmlPullParser.START_TAG);

        String tag = "frames";
        Frame[] frmArr = null;

        while (true) {
            // First the opening "frames" tag, afterwards the closing tag of the element just read
            fParser.require(expected, null, tag);
            // Each pass reads the next child. An end tag seen here is the closing "frames" tag,
            // because every child's own end tag has been consumed before control comes back.
            while (true) {
                evt = fParser.nextTag();
                expected = XmlPullParser.END_TAG;
                if (evt == XmlPullParser.END_TAG) {
                    int count = allFrames.size();
                    if (count > 0) {
                        frmArr = new Frame[count];
                        allFrames.copyTo(frmArr);
                    }
                    return frmArr;
                }
                tag = fParser.getName();
                boolean readEndTag = true;
                if (tag.compareTo("frame_block") == 0) {
                    Frame[] frames = Frame.readFrameBlock(fParser, imgRegions);      // Read in the block of frames
                    // Block frames are checked for duplicate names against every frame read so
                    // far, and a repeated label aborts the read.
                    if (frames != null) for (Frame frm : frames) {
                        String strLabel = frm.getName();
                        int searchIndex = NamedLookup.indexOfNamed(allFrames, strLabel, 0);
                        if (searchIndex != -1)
                            throw new IllegalArgumentException("XmlDataFrame.createFromXml(): Duplicate label error: " + strLabel);
                        frm.setIndex(allFrames.size());
                        allFrames.add(frm);
                    }
                } else if (tag.compareTo("frame") == 0) {
                    Frame fd = new Frame();
                    fd.readAttributes(fParser, fileImage);    // Read the frame data
                    fd.onAdded(allFrames);
                    fd.setIndex(allFrames.size());
                    allFrames.add(fd);
                    // Only frames whose closing tag the region reader did not consume leave it to be read here
                    readEndTag = fParser.getEventType() == XmlPullParser.START_TAG;
                } else
                    throw new IllegalArgumentException("XmlDataFrame.loadFrameData(): Unknown tag: " + tag);

                // Moves onto the child's end tag and leaves the inner loop, so that the outer
                // loop's require checks that the end tag matches the child's name.
                if (readEndTag) {
                    fParser.nextTag();
                    break;
                }
            }
        }
    }

    /**
     * Layout: slot 0 holds the frame count and slots 1..n each frame's start offset. Each frame
     * then stores its region count followed by four ints per region: region index, transform,
     * drawPosX and drawPosY. Two frames with 1 and 2 regions need 3 + 5 + 9 = 17 ints, with the
     * frames at offsets 3 and 8.
     */
    static public int[] encodeFrames(Frame[] fd) {
        int count = fd.length;
        int capacity = count + 1;
        for (int i = 0; i < count; i++) {
            int n = fd[i].getDrawRegionCount();
            capacity += n * 4 + 1;
        }
        int dataPos = 0;
        int[] intern = new int[capacity];
        intern[dataPos++] = count;
        dataPos += count;    // Space for links
        for (int i = 0, looprefIndex = 1; i < count; i++) {
            Frame currentFrame = fd[i];
            intern[looprefIndex++] = dataPos;
            int nRegions = currentFrame.getDrawRegionCount();
            intern[dataPos + 0] = nRegions;
            dataPos++;
            for (int j = 0; j < nRegions; j++) {
                DrawRegion ird = currentFrame.getDrawRegion(j);
                intern[dataPos + 0] = ird.getRegion().getIndex();
                intern[dataPos + 1] = ird.getTransform();
                intern[dataPos + 2] = ird.getDrawPosX();
                intern[dataPos + 3] = ird.getDrawPosY();
                dataPos += 4;
            }
        }
        return intern;
    }

    /**
     * With regLabel, the frame gets that single region, placed by anchor or left at the unset
     * position. Without it, the element's draw_region children are read instead, and that read
     * also consumes the frame's own end tag. Any attribute the superclass does not take must be
     * regLabel, anchor or transform.
     */
    @Override
    public void readAttributes(XmlPullParser xmlParser, Object imgRegions) throws IOException, XmlPullParserException {
        XmlImageRegion attached = null;
        XmlImageRegion[] iRegions = (XmlImageRegion[])imgRegions;
        int nAttributes = xmlParser.getAttributeCount();
        int anchor = -1;
        int transform = 0;
        for (int i = 0; i < nAttributes; i++) {
            String name = xmlParser.getAttributeName(i);
            String value = xmlParser.getAttributeValue(i);

            if (applyAttribute(name, value))
                continue;
            if (name.compareTo("regLabel") == 0) {

                int ridx = NamedLookup.indexOfNamedInArray(iRegions, value, 0);
                if (ridx != -1)
                    attached = iRegions[ridx];
                else
                    throw new IllegalArgumentException("createFrameData(): Invalid image region label - " + value);
            } else if (name.compareTo("anchor") == 0)
                anchor = XmlG2DUtil.parseAnchor(value);
            else if (name.compareTo("transform") == 0)
                transform = XmlG2DUtil.parseTransform(value);
            else
                throw new IllegalArgumentException("XmlDataFrame(): Invalid attribute in XML: " + name);
        }
        if (attached != null) {
            DrawRegion dr = new DrawRegion();
            dr.applyAttributes(attached, Integer.MIN_VALUE, Integer.MIN_VALUE, anchor, transform);
            this.setSingleRegion(dr);
        } else {
            ObjectBlockList regionVec = DrawRegion.readDrawRegions(xmlParser, iRegions);
            this.loadRegions(regionVec);
        }
    }

    public DrawRegion getDrawRegion(int regionIndex) {
        return drawRegions[regionIndex];
    }

    public int getDrawRegionCount() {
        return drawRegions.length;
    }

    public void setSingleRegion(DrawRegion dr) {
        drawRegions = new DrawRegion[]{dr};
    }

    public void loadRegions(ObjectBlockList regionVec) {
        drawRegions = new DrawRegion[regionVec.size()];
        regionVec.copyTo(drawRegions);
    }
}
