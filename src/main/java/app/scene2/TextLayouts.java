/*
 * Builds the two bitmap label fonts, both cut from one raster image through FontFactory with
 * shared width tables and character sets. The static initializer fills every table before either
 * factory method can run. The base set joins printable ASCII with the range from ¡ to ÿ, and both
 * fallback sets are null. The two factories differ only in their offset arrays, one float argument
 * (6.0 versus 3.0) and the last scale (0.85 versus 0.95).
 */
package app.scene2;

import app.locale.ArrayCharSet;
import app.locale.CharSet;
import app.locale.RangeCharSet;
import app.locale.UnionCharSet;
import ads.item.RasterImage;
import text.layout.BitmapGlyph;
import text.layout.FontCache;
import text.layout.FontFactory;

public class TextLayouts {
    
    /**
     * Grouped as regular, bold, compact. Each inner row lists ascending positions starting at 0.
     */
    private static final float[][][] allWidthTables;
    private static final float[][] compactWidthTables;
    private static final float[][] boldWidthTables;
    private static final float[][] regularWidthTables;
    
    private static final float[] shadowOffsets;
    private static final float[] zeroOffsets;
    private static final float[] boundsOffsets;
    /**
     * Refers to the same array object as boundsOffsets, so a change through either name is seen
     * through both.
     */
    private static final float[] boundsAlias;
    
    private static final CharSet fallbackCharsetB;
    private static final CharSet fallbackCharsetA;
    private static final CharSet baseCharsets;

    private static final CharSet emptyCharset;
    private static final CharSet latin1Charset;
    private static final CharSet asciiCharset;

    public TextLayouts() {
    }

    /**
     * TutorialScene later finds the returned font again by the string passed here, so that string
     * acts as its lookup name.
     */
    public static BitmapGlyph createRegularLabel(FontCache fontCache, String string, RasterImage rasterImage) {
        return FontFactory.createBitmapFont(fontCache, string, rasterImage, 2048, TextLayouts.shadowOffsets, TextLayouts.boundsAlias, TextLayouts.allWidthTables, 128.0f, 6.0f, 3.0f, 0.85f, 0.85f, TextLayouts.baseCharsets, fallbackCharsetA, fallbackCharsetB);
    }

    /**
     * Uses zeroOffsets where createRegularLabel uses shadowOffsets, and boundsOffsets in place of
     * boundsAlias, which is the same array.
     */
    public static BitmapGlyph createCompactLabel(FontCache fontCache, String string, RasterImage rasterImage) {
        return FontFactory.createBitmapFont(fontCache, string, rasterImage, 2048, TextLayouts.zeroOffsets, TextLayouts.boundsOffsets, TextLayouts.allWidthTables, 128.0f, 3.0f, 3.0f, 0.85f, 0.95f, TextLayouts.baseCharsets, fallbackCharsetA, fallbackCharsetB);
    }

    static {
        asciiCharset = new RangeCharSet(' ', '~');
        latin1Charset = new RangeCharSet('¡', 'ÿ');
        // The empty array set adds no characters to the union.
        emptyCharset = new ArrayCharSet(new char[0]);
        baseCharsets = new UnionCharSet(new CharSet[]{asciiCharset, latin1Charset, emptyCharset});
        // These null fallbacks are passed straight through to FontFactory by both factory methods.
        fallbackCharsetA = null;
        fallbackCharsetB = null;
        regularWidthTables = new float[][]{{0.0f, 35.0f, 82.0f, 135.0f, 224.0f, 307.0f, 387.0f, 469.0f, 509.0f, 573.0f, 637.0f, 695.0f, 762.0f, 808.0f, 885.0f, 922.0f, 995.0f}, {0.0f, 62.0f, 114.0f, 182.0f, 258.0f, 332.0f, 402.0f, 477.0f, 547.0f, 617.0f, 690.0f, 731.0f, 779.0f, 872.0f, 950.0f}, {0.0f, 93.0f, 173.0f, 281.0f, 367.0f, 441.0f, 518.0f, 598.0f, 669.0f, 743.0f, 827.0f, 907.0f, 951.0f, 1024.0f}, {0.0f, 78.0f, 146.0f, 244.0f, 317.0f, 398.0f, 471.0f, 563.0f, 652.0f, 721.0f, 802.0f, 881.0f, 972.0f}, {0.0f, 112.0f, 210.0f, 288.0f, 369.0f, 434.0f, 507.0f, 571.0f, 644.0f, 721.0f, 760.0f, 830.0f, 909.0f, 980.0f}, {0.0f, 80.0f, 149.0f, 210.0f, 295.0f, 364.0f, 418.0f, 497.0f, 577.0f, 627.0f, 740.0f, 813.0f, 883.0f, 960.0f}, {0.0f, 76.0f, 145.0f, 217.0f, 285.0f, 363.0f, 444.0f, 546.0f, 630.0f, 709.0f, 782.0f, 848.0f, 880.0f, 944.0f}, {0.0f, 88.0f}};
        boldWidthTables = new float[][]{{0.0f, 49.0f, 119.0f, 193.0f, 272.0f, 349.0f, 382.0f, 446.0f, 510.0f, 582.0f, 636.0f, 707.0f, 798.0f, 856.0f, 929.0f, 1010.0f}, {0.0f, 62.0f, 126.0f, 172.0f, 223.0f, 275.0f, 353.0f, 432.0f, 474.0f, 514.0f, 553.0f, 600.0f, 671.0f, 753.0f, 835.0f, 915.0f, 996.0f}, {0.0f, 87.0f, 174.0f, 261.0f, 348.0f, 435.0f, 522.0f, 622.0f, 699.0f, 770.0f, 841.0f, 912.0f, 983.0f}, {0.0f, 49.0f, 98.0f, 163.0f, 218.0f, 308.0f, 383.0f, 465.0f, 547.0f, 629.0f, 711.0f, 793.0f, 881.0f, 968.0f}, {0.0f, 79.0f, 158.0f, 237.0f, 316.0f, 394.0f, 473.0f, 547.0f, 617.0f, 687.0f, 757.0f, 827.0f, 897.0f, 967.0f}, {0.0f, 104.0f, 175.0f, 244.0f, 313.0f, 382.0f, 451.0f, 501.0f, 555.0f, 621.0f, 680.0f, 753.0f, 828.0f, 898.0f, 968.0f}, {0.0f, 70.0f, 140.0f, 210.0f, 288.0f, 365.0f, 443.0f, 521.0f, 599.0f, 677.0f, 756.0f, 841.0f, 920.0f}};
        compactWidthTables = new float[][]{{0.0f, 79.0f, 189.0f, 224.0f}};
        zeroOffsets = new float[]{0.0f, 0.0f, 0.0f};
        // Each entry is the matching zeroOffsets entry plus 1024, so all three are 1024. This
        // depends on zeroOffsets being assigned on the line above.
        shadowOffsets = new float[]{zeroOffsets[0] + 1024.0f, zeroOffsets[1] + 1024.0f, zeroOffsets[2] + 1024.0f};
        // The third entry depends on boldWidthTables already being built. Its 7 rows give 7 * 128
        // + 1024 = 1920.
        boundsOffsets = new float[]{0.0f, 1024.0f, boldWidthTables.length * 128 + 1024};
        boundsAlias = boundsOffsets;
        // Assigned last because it holds references to the three tables built above.
        // compactWidthTables is the third group.
        allWidthTables = new float[][][]{regularWidthTables, boldWidthTables, compactWidthTables};
    }
}
