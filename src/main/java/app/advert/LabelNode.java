/*
 * Advert entry holding a text value and a FormatPart whose first value serves as the text key;
 * AdvertContext builds a literal from the key and then uses the text.
 */
package app.advert;

import ads.placement.AdEntry;
import ads.placement.AdInstance;
import ads.placement.AdPlacement;
import app.format.FormatPart;

public class LabelNode extends AdEntry {

    private FormatPart textSource;
    private String text;

    public LabelNode(AdPlacement placement, AdInstance data, int object, FormatPart section, String value, int depthSpec, int orientation) {
        super(placement, data, object, depthSpec, orientation);
        textSource = section;
        text = value;
    }

    public String getTextKey() {
        return textSource.valueAt(0);
    }

    public String getText() {
        return text;
    }
}
