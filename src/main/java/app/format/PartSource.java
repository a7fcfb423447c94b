/*
 * An IntVisitor that also holds a FormatPart through a setter and a getter.
 */
package app.format;

import ads.util.IntVisitor;

public interface PartSource extends IntVisitor {

    public void setPart(FormatPart part);

    public FormatPart getPart();
}
