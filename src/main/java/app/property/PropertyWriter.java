/*
 * Adds writing to PropertyReader; PropertyUtil's typed setters store through setProperty.
 */
package app.property;

public interface PropertyWriter extends PropertyReader {
    public void setProperty(String key, Object val);
}
