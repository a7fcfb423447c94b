package app.element;

/**
 * Basic properties of a hierarchical class.
 *
 */
public interface ChildProvider {
  /**
   * Each provider exposes one child through this single accessor.
   */
  ElementNode getChild();
}
