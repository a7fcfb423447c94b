/*
 * Base advert entry with no placement or instance, exposing the XML root tag names.
 */
package app.advert;

import ads.placement.AdEntry;
import xmldata.XmlConstants;

public class BaseAdvertNode extends AdEntry {

    public static final String[] names = XmlConstants.ROOT_TAGS;

    protected BaseAdvertNode() {
        super(null, null, 0, 0, 0);
    }
}
