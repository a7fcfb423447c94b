package ads.item;

/**
 * Single-method contract for rendering a RasterImage with scale, zoom and coordinate arguments.
 */
public interface RasterRenderer {
  void render(RasterImage raster, float scrscale_x, float scrscale_y, float fScrZoomX, float fScrZoomY, int iPixType, float u, float v, float terrain_size_ptr, float du_ptr, float dv_ptr, float dy, byte[] dworig_ptr);
}
