package ads.util;

/**
 * Creates the backing arrays of an ObjectBlockList, so a list can store its elements in an array
 * of a given runtime type (for example SceneNode[]) that callers may cast getData() to.
 */
public interface ArrayFactory {
    Object[] newArray(int length);
}
