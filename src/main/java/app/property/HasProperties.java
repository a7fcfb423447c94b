/*
 * Marks objects exposing a PropertyBag, which PropertyUtil.collectMatching searches.
 */
package app.property;

public interface HasProperties {
    public PropertyBag getPropertyBag();
}
