/*
 * Holds the shared array of root tag names, which has the single entry xml.
 */
package xmldata;

public class XmlConstants {
    public static final String[] ROOT_TAGS = {"xml"};
}
