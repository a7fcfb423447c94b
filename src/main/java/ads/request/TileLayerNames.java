/*
 * Name tables for tile layers and shapes; the layer table ends in null.
 */
package ads.request;

public class TileLayerNames extends IndexLabels
{
   final static String[] LAYER_NAMES = { "GROUND", "BLOCK", "DECOR",
         "ENTITY_BASIC", null };

   final static String[] SHAPE_NAMES = { "SHAPE", "RECT", "FLOOR" };
}
