/*
 * Read access to named properties; PropertyUtil's typed getters build on this.
 */
package app.property;

public interface PropertyReader {
    public Object getProperty(String key);
}
