package ads.request;

/**
 * The owner a MapTile can carry; ShapeMapLayer.createTile hands it to the tile, and
 * MapTile.getOwner returns it.
 */
public interface Measurable
{
}
