/*
 * Parses an atlas XML document and turns it into an Atlas container. The constructor reads four
 * sections from one parser in a fixed order: images, regions, frames and animations. Each later
 * stage receives the previous stage's array so that labels resolve to objects parsed earlier.
 * build then encodes each list into a packed array and passes all four arrays to
 * SpriteFrames.buildContainer.
 */
package app.atlas.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.pixel.Atlas;

import ads.util.ArrayOps;

import ads.util.ObjectBlockList;

import ads.item.SpriteFrames;

import xml.util.XmlUtils;

/**
 * Read an atlas definition from XML
 *
 */
public class AtlasReader {
    private ObjectBlockList imageFiles = new ObjectBlockList(10, 10);
    private ObjectBlockList regions = new ObjectBlockList(32, 32);
    private ObjectBlockList frames = new ObjectBlockList(64, 64);
    private ObjectBlockList animations = new ObjectBlockList(32, 32);

    /**
     * The input is decoded as UTF-8. The section reads below must follow the document's order,
     * because the parser only moves forward.
     */
    protected AtlasReader(XmlPullParser parser, byte[] fileImage) throws IOException, XmlPullParserException {

        ByteArrayInputStream dataIn = new ByteArrayInputStream(fileImage);
        parser.setInput(dataIn, "UTF-8");

        imageFiles = ImageFile.readImages(parser);
        ImageFile[] filesArr = new ImageFile[imageFiles.size()];
        imageFiles.copyTo(filesArr);

        XmlImageRegion[] regionsArr = XmlImageRegion.createFromXml(parser, filesArr);
        regions.addAll(regionsArr);

        Frame[] framesArr = Frame.readFrames(parser, regionsArr);
        frames.addAll(framesArr);
        animations = AnimationNode.readAnimations(parser, framesArr);
    }


    /**
     * Any exception thrown during parsing is caught and null is returned, so callers must check
     * the result.
     */
    public static AtlasReader fromBytes(byte[] fileImage) {
        XmlPullParser parser = XmlUtils.newPullParser();
        AtlasReader rdr = null;
        try {
            rdr = new AtlasReader(parser, fileImage);
        } catch (Exception e) {
        }
        return rdr;
    }

    /**
     * Encodes the lists in the order they were parsed, because frames store region index values
     * and animations store frame index values.
     */
    public Atlas build() {
        // Copy all buffers to arrays
        ImageFile[] imgFiles = new ImageFile[imageFiles.size()];
        XmlImageRegion[] parsedRegions = new XmlImageRegion[regions.size()];
        Frame[] parsedFrames = new Frame[frames.size()];
        AnimationNode[] anims = new AnimationNode[animations.size()];

        imageFiles.copyTo(imgFiles);
        regions.copyTo(parsedRegions);
        frames.copyTo(parsedFrames);
        animations.copyTo(anims);

        return SpriteFrames.buildContainer(
                (short[]) ArrayOps.copyWithCapacity(
                        ImageFile.encodeImages(imgFiles),1),
                (short[]) ArrayOps.copyWithCapacity(
                        XmlImageRegion.packRegions(parsedRegions),1),
                (short[]) ArrayOps.copyWithCapacity(
                        Frame.encodeFrames(parsedFrames),1),
                (short[]) ArrayOps.copyWithCapacity(
                        AnimationNode.encodeAnimations(anims),1)
        );

    }
}
