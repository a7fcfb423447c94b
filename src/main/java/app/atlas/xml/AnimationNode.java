/*
 * Holds one animation's ordered frame references and their display durations, parsed from an
 * "animation" element's attributes and later packed into an int array. readAnimations gives
 * XmlDataObject.readList the factory and the already-parsed Frame array, and readAttributes
 * expects that Frame array as its second argument so it can resolve frame labels. readAttributes
 * must call setFrames before setFrameDurations, because the durations are totalled against the
 * frame count. Durations are kept either as one shared value or as one value per frame, and the
 * two array lengths alone tell these cases apart.
 */
package app.atlas.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.sort.ValueSupplier;

import ads.util.ArrayOps;

import ads.util.ObjectBlockList;

import app.playback.PlaybackOptions;

import app.resid.NamedLookup;

import app.resid.ResourceIds;

import strutil.Tokenizer;

import xmldata.XmlDataObject;

/**
 * Animation data read from XML: the frames it shows and their durations, encodable into a packed int array.
 */

public class AnimationNode extends PlaybackOptions {
    /**
     * Shared by every readAnimations call; it only supplies new empty nodes.
     */
    private static final ValueSupplier factory;

    static {
        factory = new AnimationNodeFactory();
    }

    private Frame[] frames;
    /**
     * Holds either a single shared duration or exactly one entry per frame; getFrameDuration and
     * hasIndividualDurations tell which by comparing its length with frames.length.
     */
    private int[] frameDurations;

    /**
     * With one shared duration the total is frame count times that value, so 4 frames at 50 give
     * 200; otherwise the per-frame values are summed. It reads frames.length, so frames must
     * already be set.
     */
    private int totalDuration() {
        int len = frames.length;
        if (frameDurations.length == 1)
            return len * frameDurations[0];
        else
            return ArrayOps.sumInts(frameDurations, 0, frameDurations.length);
    }

    public static ObjectBlockList readAnimations(XmlPullParser fParser, Frame[] frames)
            throws IOException, XmlPullParserException {
        return XmlDataObject.readList(fParser, factory,
                "animations", "animation", frames,
                32, 11);
    }

    /**
     * Layout: slot 0 holds the animation count and slots 1..n hold each record's start offset.
     * Each record is the id high word, id low word, end action, repeat count and frame count, then
     * either the shared duration or -2. After that comes one frame index per frame, or an index
     * and duration pair per frame when durations are individual.
     */
    public static int[] encodeAnimations(AnimationNode[] anims) {

        int nAminations = anims.length;
        int capacity = 1 + nAminations;
        for (int i = 0; i < nAminations; i++) {
            AnimationNode an = anims[i];
            int nFrames = an.getFrameCount();
            // Sizes the array exactly. Animations of 3 shared-duration frames and 2
            // individual-duration frames need 1 + 2 + 9 + 10 = 22 ints, with their records
            // starting at offsets 3 and 12.
            capacity += nFrames + 6;
            if (an.hasIndividualDurations())
                capacity += nFrames;
        }
        int[] intern = new int[capacity];
        intern[0] = nAminations;
        // refIdx marks where the next record starts and moves past each record once its frames are
        // written.
        for (int i = 0, dataIdx = 1, refIdx = dataIdx + nAminations; i < nAminations; i++, dataIdx++) {
            AnimationNode a = anims[i];
            int dataPos = refIdx;
            intern[dataIdx] = dataPos;
            int idHigh = a.getId();
            intern[dataPos + 0] = ResourceIds.highWord(idHigh);
            intern[dataPos + 1] = ResourceIds.lowWord(idHigh);
            intern[dataPos + 2] = a.getEndAction();
            intern[dataPos + 3] = a.getRepeatCount();
            int frames = a.getFrameCount();
            intern[dataPos + 4] = frames;
            boolean multipleDuration = a.hasIndividualDurations();
            if (multipleDuration)
                intern[dataPos + 5] = -2; // Marker to indicate individual durations
            else
                intern[dataPos + 5] = a.getFrameDuration(0);
            dataPos += 6;
            int frameInc = multipleDuration ? 2 : 1;
            for (int j = 0; j < frames; j++) {
                Frame frmRef = a.getFrame(j);
                intern[dataPos + 0] = frmRef.getIndex();
                if (multipleDuration)
                    intern[dataPos + 1] = a.getFrameDuration(j);
                dataPos += frameInc;
            }
            refIdx = dataPos;
        }
        return intern;
    }

    public void setFrames(Frame[] frames) {
        this.frames = new Frame[frames.length];
        System.arraycopy(frames, 0, this.frames, 0, this.frames.length);
    }

    public int getFrameCount() {
        return frames.length;
    }

    @Override
    public void readAttributes(XmlPullParser xmlParser, Object frames) {
        int nFrameDur = 0;

        Frame[] attached = null;
        Frame[] allFrames = (Frame[])frames;
        int nAttributes = xmlParser.getAttributeCount();

        int nFrames = 0;
        String labelRoot = null;
        int[] vDurations = null;

        for (int i = 0; i < nAttributes; i++) {

            String name = xmlParser.getAttributeName(i);
            String value = xmlParser.getAttributeValue(i);

            // Attributes the superclass recognises are consumed first; any other name must be one
            // of the four below, or the element is rejected.
            if (applyAttribute(name, value))
                continue;
            if (name.compareTo("frames") == 0) { // Load an array of frame references
                // A single '-' anywhere in the list switches every token to per-frame durations. A
                // token without its own "-duration" suffix falls back to frameDuration, but only
                // if that attribute came earlier in the element, because nFrameDur is read in
                // attribute order. For example, frameDuration="80" followed by
                // frames="walk1-100,walk2" gives durations {100, 80}.
                boolean individualDurations = value.indexOf('-') != -1;
                Tokenizer st = new Tokenizer(value, ',');
                String[] tokens = st.getTokens();
                attached = new Frame[tokens.length];
                if (individualDurations)
                    vDurations = new int[tokens.length];
                for (int idx = 0; idx < tokens.length; idx++) {
                    String strLabel = tokens[idx];
                    boolean error = false;

                    if (individualDurations) {
                        int pos = strLabel.indexOf('-');
                        if (pos != -1) {
                            vDurations[idx] = Integer.parseInt(strLabel.substring(pos + 1));
                            strLabel = strLabel.substring(0, pos);
                        } else if (nFrameDur != 0)
                            vDurations[idx] = nFrameDur;
                        else
                            error = true;
                    }
                    if (error)
                        throw new IllegalArgumentException
                                ("XmlDataAnimation.read(): Unspecified individual frame duration with no global setting to fall back on!");

                    int frmIdx = NamedLookup.indexOfNamedInArray(allFrames, strLabel, 0);
                    if (frmIdx == -1)
                        throw new IllegalArgumentException
                                ("XmlDataAnimation.read(): Invalid frame label - " + strLabel);

                    attached[idx] = allFrames[frmIdx];
                }
            } else if (name.compareTo("frameLabelStart") == 0) { // Generate a set of frames over a range
                labelRoot = value;
            } else if (name.compareTo("nFrames") == 0) {
                nFrames = Integer.parseInt(value);
            } else if (name.compareTo("frameDuration") == 0) {
                nFrameDur = Integer.parseInt(value);
            } else
                throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid attribute in XML: " + name);
        }

        // A frameDuration of 0 counts as unset, so by this point some nonzero duration must exist.
        if (vDurations == null) {    // Not explicitly specifying individual durations - check for global frame duration
            if (nFrameDur != 0)
                vDurations = new int[]{nFrameDur};
            else
                throw new IllegalArgumentException
                        ("XmlDataAnimation.read(): No frame duration specified!");
        }

        if (attached != null) {
            if (nFrames > 0)
                if (attached.length != nFrames) // Check for consistency
                    throw new IllegalArgumentException
                            ("XmlDataAnimation.read(): Individual frame total and specified number of frames do not match!");
        } else if (labelRoot != null && nFrames > 0) {
            if (attached == null) {
                attached = new Frame[nFrames];
                // Generates labels by counting up from the trailing number of frameLabelStart:
                // "run3" with nFrames 3 yields run3, run4 and run5, each looked up among the
                // parsed frames.
                String strFramePrefix = XmlDataObject.stripTrailingDigits(labelRoot);
                int startIndex = XmlDataObject.parseTrailingInt(labelRoot, strFramePrefix);
                for (int idx = 0; idx < nFrames; idx++) {
                    String strLabel = strFramePrefix + (startIndex + idx);
                    int frmIdx = NamedLookup.indexOfNamedInArray(allFrames, strLabel, 0);
                    if (frmIdx == -1)
                        throw new IllegalArgumentException
                                ("XmlDataAnimation.read(): Invalid frame label - " + strLabel);
                    attached[idx] = allFrames[frmIdx];
                }
            }
        } else
            throw new IllegalArgumentException("XmlDataAnimation.read(): strFrameLabelStart=" +
                    labelRoot + " nFrames=" + nFrames);
        setFrames(attached);
        setFrameDurations(vDurations);
    }

    public Frame getFrame(int frameIndex) {
        return frames[frameIndex];
    }

    /**
     * Returns the per-frame value when there is one entry per frame; otherwise it returns the
     * shared value at index 0 for every frame.
     */
    public int getFrameDuration(int frameIndex) {
        int nFrames = frames.length;
        if (nFrames == this.frameDurations.length)
            return this.frameDurations[frameIndex];
        else
            return this.frameDurations[0];
    }

    /**
     * Also true for a one-frame animation with a single shared duration, since both lengths are 1;
     * such a node is encoded with the -2 marker and an index and duration pair.
     */
    public boolean hasIndividualDurations() {
        return frames.length == frameDurations.length;
    }

    public void setFrameDurations(int[] durations) {
        this.frameDurations = new int[durations.length];
        System.arraycopy(durations, 0, this.frameDurations, 0, this.frameDurations.length);
        setRepeatCount(totalDuration());
    }


}
