/*
 * Describes one image file of an atlas: its name and path from PathResource, its pixel width and
 * height, and a flags word. readImages parses the images and image elements through the shared
 * factory. encodeImages packs every image, including each character of its path, into one int
 * array.
 */
package app.atlas.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.render.FlagDefinition;

import ads.sort.ValueSupplier;

import ads.util.ObjectBlockList;

import xmldata.PathResource;

import xmldata.XmlDataObject;

public class ImageFile extends PathResource {
    final private static String[] EMPTY_STRINGS = new String[0];
    final private static int[] EMPTY_INTS = new int[0];
    private final static ValueSupplier factory;
    final private static FlagDefinition flagsProperty =
            new FlagDefinition("flags", EMPTY_STRINGS, EMPTY_INTS);

    static {
        factory = new ImageFileFactory();
    }

    private int sizeX, sizeY;

    public ImageFile() {
        // Slot 1 holds the flags; encodeImages reads it back with getWordAt(1).
        setAttributeInfo(1, flagsProperty);
    }

    public static ObjectBlockList readImages(XmlPullParser fParser) throws IOException, XmlPullParserException {
        return XmlDataObject.readList(fParser, factory,
                "images", "image", null,
                8, 10);
    }

    /**
     * Layout: the image count, then -1, then one start offset per image. Each image then stores
     * sizeX, sizeY, flags, the path length and one int per path character. Paths "a.png" and
     * "bb.png" need 4 + 9 + 10 = 23 ints, with their entries at offsets 4 and 13.
     */
    static public int[] encodeImages(ImageFile[] imgFiles) {
        int count = imgFiles.length;
        int capacity = count + 2;
        for (int i = 0; i < count; i++) {
            int len = imgFiles[i].getPath().length();
            capacity += len + 4;
        }
        int dataIdx = 0;
        int[] intern = new int[capacity];
        intern[dataIdx++] = count;
        intern[dataIdx++] = -1;
        dataIdx += count;    // Space for links
        for (int idx = 0, refIdx = 2; idx < count; idx++) {
            ImageFile md = imgFiles[idx];
            intern[refIdx++] = dataIdx;
            intern[dataIdx + 0] = md.getSizeX();
            intern[dataIdx + 1] = md.getSizeY();
            intern[dataIdx + 2] = md.getWordAt(1);
            String filePath = md.getPath();
            int nChars = filePath.length();
            intern[dataIdx + 3] = nChars;
            // Each char is stored as its UTF-16 code unit value.
            for (int i = 0; i < nChars; i++)
                intern[dataIdx + 4 + i] = filePath.charAt(i);
            dataIdx += nChars + 4;
        }
        return intern;
    }

    /**
     * Lets the superclass claim its attributes first, then takes sizeX and sizeY; it returns false
     * for any other name.
     */
    @Override
    protected boolean applyAttribute(String name, String value) {
        boolean success = super.applyAttribute(name, value);
        if (!success) {
            if (name.compareTo("sizeX") == 0)
                setSizeX(Integer.parseInt(value));
            else if (name.compareTo("sizeY") == 0)
                setSizeY(Integer.parseInt(value));
            else
                return false;
            success = true;
        }
        return success;
    }

    /**
     * Width and height start at 0, so once all attributes are applied, a size that is missing or
     * zero is rejected.
     */
    @Override
    public void readAttributes(XmlPullParser xmlParser, Object xmlFiles) throws IOException, XmlPullParserException {
        super.readAttributes(xmlParser, xmlFiles);

        if (sizeX == 0 || sizeY == 0)
            throw new IllegalArgumentException("XmlDataImageFile.read(): Image dimensions not fully specified for image " + getName());
    }

    public int getSizeX() {
        return sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public void setSizeX(int size) {
        sizeX = size;
    }

    public void setSizeY(int size) {
        sizeY = size;
    }

}
