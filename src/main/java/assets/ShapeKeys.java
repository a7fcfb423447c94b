package assets;

import tile.TileNames;

/**
 * Builds the names under which shape tiles are registered. A tile's name is its base name followed
 * by its qualifiers, each after a '_' (see Tile.computeName).
 */
public final class ShapeKeys
{
	private ShapeKeys()
	{
	}

	/**
	 * Name of the shape's tile in the given material, which is one of its qualifiers: "PLANK2_0"
	 * with "ICE" gives "PLANK2_0_ICE". A material the name already carries is not added twice.
	 */
	public static String withMaterial(String shape, String material)
	{
		return TileNames.addSuffix(shape, material);
	}
}
