package ads.item;

/**
 * Single-method callback that receives one RasterImage per call.
 */
public interface RasterVisitor {
  void visit(RasterImage i);
}
