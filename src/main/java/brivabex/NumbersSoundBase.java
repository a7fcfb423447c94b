/*
 * Holds five fixed sound names looked up by index, and builds a bitmap font of the digits 0 to 9
 * from a sprite image.
 */
package brivabex;

import ads.item.RasterImage;
import app.locale.RangeCharSet;
import game.launcher.ResourceNames;
import text.layout.BitmapGlyph;
import text.layout.FontCache;
import text.layout.Glyph;

public abstract class NumbersSoundBase extends ResourceNames
{
	private static final String[] soundNames = { "NumbersBlue", "NumbersGreen", "NumbersOrange", "NumbersPurple", "NumbersGold" };
	public static final int soundCount = soundNames.length;
	
	public static final BitmapGlyph createNumberLabel(FontCache fontCache, String name, RasterImage image, int baseWidth, float originX, float originY, float[][] regions, float height, float spacing)
	{
		// The scale maps layout units to image pixels. A 512-pixel image with baseWidth 256 gives
		// 2, so the glyph height of height minus 4 is doubled.
		float scale = (float) image.getWidth() / baseWidth;
		RangeCharSet digits = new RangeCharSet('0', '9');
		return fontCache.createBitmapGlyph(name, 0, image, (height - 4.0F) * scale, digits, Glyph.buildGlyphs(digits, 0, originX, originY, regions, new float[] { 0.0F, height }, 2.0F, 2.0F, scale, spacing));
	}
	
	public static String getSoundName(int index)
	{
		return soundNames[index];
	}
}
