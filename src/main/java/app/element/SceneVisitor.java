package app.element;

import ads.sort.Sink;

/**
 * Visits the groups held by the skinned meshes and sprite nodes offered to it.
 */
public abstract class SceneVisitor extends Sink {
  protected SceneVisitor(RenderContext context3) {
    this.context = context3;
  }

  @Override
  public int offer(Object object) {
    // A skinned mesh has every part shape visited, and a sprite node gives one group. Any other
    // object is ignored, and 0 is always returned.
    if (object instanceof SkinnedMesh) {
      SkinnedMesh grid = (SkinnedMesh) object;
      int partCount = grid.getPartCount();
      for (int i = 0; i < partCount; ++i) {
        visit(grid.getPartShape(i));
      }
    } else if (object instanceof SpriteNode) {
      SpriteNode root = (SpriteNode) object;
      visit(root.getAppearance3());
    }
    return 0;
  }

  public void visit(AbstractGroup v) {
  }

  private final RenderContext context;
}
