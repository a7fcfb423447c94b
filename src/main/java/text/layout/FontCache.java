/*
 * Keeps a registry of FontGlyphs and a keyed cache of TextLayouts, resolves font requests to a
 * glyph, and rebuilds cached layouts when language, font name or viewport change. Requests go from
 * resolveGlyph to lookupGlyph, which masks the flags and asks findExisting and selectBest for a
 * registered glyph, falling back to the abstract createGlyph. createConfigured then turns the
 * glyph into a TextLayout. The setters record change bits in word 2 with setAt and call
 * invalidate, which passes those bits to refreshCache and then clears them. setViewport fills a
 * five-entry size table that derive and getSizeValue index by size mode.
 */
package text.layout;

import ads.config.AppEngine;
import ads.item.RasterImage;
import ads.render.FlagUtils;
import ads.sort.Disposables;
import ads.util.ObjectBlockList;
import ads.view.Container;
import app.locale.CharSet;
import app.locale.LocaleListener;
import app.resource.Resource;
import app.resource.ResourceInfo;
import app.resource.ResourceLoader;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class FontCache extends Container implements LocaleListener, ResourceLoader {
   private float sizeFactor = 0.65F;

   /**
    * Indexed by size mode: getSizeValue maps a negative mode to index 2, and any index above 4
    * throws ArrayIndexOutOfBoundsException.
    */
   private int[] sizeTable = new int[5];

   /**
    * Registry searched by findExisting and collectMatching; addGlyph keeps each glyph in it once.
    */
   private ObjectBlockList glyphs = new ObjectBlockList(4);

   /**
    * Maps keys to TextLayouts; one layout may sit under several keys, which is why refreshCache
    * tracks the layouts it has already handled.
    */
   private Hashtable cache = new Hashtable(8);

   private String language = "en";

   private String fontName = "Arial";

   private int counter = 0;

   /**
    * Reused by flushPending, which clears and refills it on each call.
    */
   private final ObjectBlockList pending = new ObjectBlockList(8, 16);

   private final String[] names;

   private final int maxImageSize;

   private float rotation;

   /**
    * Scores 2 when the glyph has every requested style bit, 1 when it has every size bit, and 0
    * otherwise; selectBest only consults it for equal heights.
    */
   private int scoreMatch(FontGlyph glyph, int requestedStyle, int requestedSize) {
      if (glyph.containsAll(requestedStyle))
         return 2;
      if (glyph.containsAll(requestedSize))
         return 1;
      return 0;
   }

   /**
    * Heights come from each candidate's width field. The first candidate is taken; a later one
    * replaces it when it is taller, when the best exceeds the requested height and the candidate
    * fits, or when heights tie and it scores higher. The result depends on order: asking for 20
    * with heights 12, 30, 18 ends on 18, but 12, 18, 30 ends on 30. Returns null when count is 0.
    */
   protected FontGlyph selectBest(FontGlyph[] candidates, int count,
      int requestedStyle, int requestedSize, float height) {
      FontGlyph best = null;
      float bestHeight = Float.MAX_VALUE;
      boolean prefer;
      for (int i = 0; i < count; ++i) {
         FontGlyph cand = candidates[i];
         float candHeight = cand.width;
         prefer = true;
         // The current best is kept unless the candidate is larger, fits where the
         // best exceeds the requested height, or ties with a better match.
         if (best != null && !(bestHeight > height && candHeight <= height)
            && !(candHeight > bestHeight)) {
            if (candHeight == bestHeight) {
               int bestScore = scoreMatch(best, requestedStyle,
                  requestedSize);
               int candScore = scoreMatch(cand, requestedStyle,
                  requestedSize);
               prefer = candScore > bestScore;
            } else
               prefer = false;
         }
         if (prefer) {
            best = cand;
            bestHeight = candHeight;
         }
      }
      return best;
   }

   protected abstract FontGlyph createGlyph(String fontName, int flags, int flags3, float f);

   /**
    * Only glyphs whose font name equals fontName exactly are candidates; a null result makes
    * lookupGlyph create a new glyph.
    */
   protected FontGlyph findExisting(String fontName, int flags, int flags2,
      float f) {
      int ln = this.glyphs.size();
      FontGlyph[] candidates = new FontGlyph[ln];
      int candCount = 0;
      for (int i = 0; i < ln; ++i) {
         FontGlyph it = (FontGlyph) this.glyphs.get(i);
         if (fontName.equals(it.getFontName())) {
            candidates[candCount] = it;
            ++candCount;
         }
      }
      return this.selectBest(candidates, candCount, flags, flags2, f);
   }

   public void addGlyph(FontGlyph font) {
      if (!this.glyphs.contains(font))
         this.glyphs.add(font);
   }

   public BitmapGlyph createBitmapGlyph(String fontName, int style, RasterImage font, float textSize, CharSet source, Glyph[] glyphs) {
      return new BitmapGlyph(this, fontName, style, font, textSize, source, glyphs);
   }

   /**
    * The first setViewport call always fills the size table because viewWidth and viewHeight start
    * at 0. With 800 by 480 the factor is 0.65 * 2 = 1.3, giving the sizes 10, 29, 47, 65 and 83.
    */
   public FontCache(AppEngine engine, int flags, String[] names) {
      super(engine);
      this.names = names;
      maxImageSize = readMaxImageSize(engine);
      this.rotation = 180;
      set(flags);
      this.setViewport(800, 480, 1, 1);
   }

   private Hashtable userData;

   /**
    * Returns null for an empty table; otherwise returns each distinct glyph once, even when
    * several layouts share it.
    */
   private static ObjectBlockList collectGlyphs(Hashtable ht) {
      int size = ht.size();
      if (size == 0)
         return null;
      ObjectBlockList dest = new ObjectBlockList(size);
      Enumeration e = ht.elements();
      while (e.hasMoreElements()) {
         TextLayout layout = (TextLayout) e.nextElement();
         FontGlyph it = layout.getGlyph();
         if (!dest.contains(it))
            dest.add(it);
      }
      return dest;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // The distinct glyphs are destroyed before the layouts that use them; afterwards cache is
      // null, so no cache method may be called on a destroyed instance.
      ObjectBlockList list = collectGlyphs(cache);
      if (list != null)
         Disposables.destroyListItems(list);
      Disposables.destroyHashtableValues(cache);
      cache = null;
   }

   @Override
   public String getExtension(int type) {
      // Returns the first name for type 12 and null for every other type.
      String[] typeNames = getTypeNames(type);
      if (typeNames != null)
         return typeNames[0];
      return null;
   }

   @Override
   protected int initialSize() {
      return 3;
   }

   public final String[] getNames() {
      return names;
   }

   private float viewWidth;
   private float viewHeight;
   float scaleX;
   float scaleY;

   private void setViewport(float width, float height, float scaleX, float scaleY) {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      if (this.viewWidth != width || this.viewHeight != height) {
         this.viewWidth = width;
         this.viewHeight = height;

         // The size table runs linearly from 8 to 64 scaled units.
         float factor = this.sizeFactor * (width / 800.F + height / 480.F);
         float start = 64 * factor;
         float end = 8 * factor;
         int len = sizeTable.length;
         for (int i = 0; i < len; ++i)
            setSizeValue(i, (int) ((start - end) * i / (len - 1) + end + 0.5f));
      }
   }

   public final int getSizeValue(int index) {
      if (index < 0)
         index = 2;
      return sizeTable[index];
   }

   public final String getFontName() {
      return fontName;
   }

   public final String getLanguage() {
      return language;
   }

   @Override
   public void writeResource(Resource res, Object arg, ResourceInfo info) {
      res.setState(2, Boolean.FALSE);
   }

   @Override
   public void readResource(Resource res) {
      res.setState(0, null);
   }

   private void resetPending() {
   }

   @Override
   public boolean supportsType(int type) {
      return type == 12;
   }

   @Override
   public final String[] getTypeNames(int type) {
      if (supportsType(type))
         return getNames();
      return null;
   }

   protected static final int readMaxImageSize(AppEngine engine) {
      // Values above 1024 become 2048, for example 1500 or 4096, while values of 1024 or less are
      // kept; 1024 is the default when the state has no entry.
      int dim = engine.getRenderContext().getState().getIntOr("maxImageDimension", 1024);
      if (dim > 1024)
         dim = 2048;
      return dim;
   }

   public final int getMaxImageSize() {
      return maxImageSize;
   }

   public void setLanguage(String lang) {
      this.language = lang;
      // refreshCache only tests bit 4, so a language change just reinitialises the cached layouts.
      setAt(2, 2);
      invalidate();
   }

   public void setSizeValue(int index, int size) {
      this.sizeTable[index] = size;
   }

   private TextLayout createSized(FontGlyph glyph, int size, float scale) {
      return glyph.createInstance(size, scale);
   }

   /**
    * Runs two passes in a fixed order. The first handles layouts with flag 1: when bit 4 is
    * requested and the layout has flag 2, it builds a replacement through createCached under the
    * current font name and records the old-to-new glyph mapping in subst. The second pass handles
    * the remaining layouts and moves those with flag 2 onto the glyph recorded in subst, so it
    * depends on the first pass having run. The valid list makes a layout shared by several keys
    * initialise only once.
    */
   protected void refreshCache(int flags) {
      Enumeration e = cache.keys();
      Hashtable subst;
      subst = new Hashtable(cache.size());
      ObjectBlockList valid = new ObjectBlockList(cache.size());
      while (e.hasMoreElements()) {
         Object cacheKey = e.nextElement();
         TextLayout layout1 = (TextLayout) cache.get(cacheKey);
         if (!valid.contains(layout1) && layout1.containsAny(1)) {
            if ((flags & 4) != 0 && layout1.containsAny(2)) {
               FontGlyph oldFont = layout1.getGlyph();
               TextLayout layout2 = createCached(oldFont.getBits(),
                  layout1.getSizeMode(), layout1.resolveSize(),
                  oldFont.getText(),
                  layout1.getBits());
               FontGlyph newFont = layout2.getGlyph();
               boolean replaced = layout1.swapFont(newFont);
               // When the existing layout cannot take the new glyph, the freshly built layout
               // replaces it under the same key.
               if (!replaced) {
                  cache.put(cacheKey, layout2);
                  layout1 = layout2;
               }
               subst.put(oldFont, newFont);
            }
            layout1.initialize();
            valid.add(layout1);
         }
      }
      Enumeration f = cache.keys();
      while (f.hasMoreElements()) {
         Object cacheKey = f.nextElement();
         TextLayout layout1 = (TextLayout) cache.get(cacheKey);
         if (!valid.contains(layout1) && !layout1.containsAny(1)) {
            if ((flags & 4) != 0 && layout1.containsAny(2)) {
               FontGlyph oldFont = layout1.getGlyph();
               FontGlyph newFont = (FontGlyph) subst.get(oldFont);
               if (newFont == null)
                  newFont = oldFont;
               if (newFont != oldFont) {
                  boolean replaced = layout1.swapFont(newFont);
                  if (!replaced) {
                     // When swapping fails, the replacement is built from the new glyph with the
                     // old size mode.
                     int mode = layout1.getSizeMode();
                     layout1 = instantiate(newFont, mode);
                     cache.put(cacheKey, layout1);
                  }
               }
            }
            layout1.initialize();
            valid.add(layout1);
         }
      }
   }

   public void setTransform(float width, float height, float scaleX,
      float scaleY, float rotation) {
      this.rotation = rotation;
      this.setViewport(width, height, scaleX, scaleY);
      setAt(2, 1);
      this.invalidate();
   }

   public void invalidate() {
      // All pending change bits of word 2 are consumed at once and then cleared entirely by
      // clearAt(2, -1).
      int flags = getWordAt(2);
      refreshCache(flags);
      this.clearAt(2, -1);
   }

   public void setFontName(String fontName, boolean rebuild) {
      this.fontName = fontName;
      // Bit 4 makes refreshCache recreate every cached layout with flag 2 on the new font name;
      // without it the layouts are only reinitialised.
      if (rebuild)
         setAt(2, 4);
      invalidate();
   }

   public void flushPending() {
      resetPending();
      this.pending.clear();
      // Gathers, from both the registry and the cached layouts, every glyph whose bits match mask
      // 2048 with value 1, then lets each one consume its pending text.
      collectMatching(this.pending, 2048, 1, null);
      int ln = this.pending.size();
      for (int i = 0; i < ln; ++i) {
         FontGlyph glyph = (FontGlyph) this.pending.get(i);
         glyph.applyPending();
      }
   }

   /**
    * Searches the registry first and then the glyphs of the cached layouts, adding each glyph
    * once; a null fontName accepts any font.
    */
   protected void collectMatching(ObjectBlockList dest, int mask, int value,
      String fontName) {
      int ln = this.glyphs.size();
      for (int i = 0; i < ln; ++i) {
         FontGlyph it = (FontGlyph) this.glyphs.get(i);
         if (!dest.contains(it) && FlagUtils.matches(it.getBits(), mask, value)) {
            if (fontName == null || fontName.equals(it.getFontName()))
               dest.add(it);
         }
      }
      Enumeration e = cache.elements();
      while (e.hasMoreElements()) {
         TextLayout layout = (TextLayout) e.nextElement();
         FontGlyph it = layout.getGlyph();
         if (it != null && !dest.contains(it) && FlagUtils.matches(it.getBits(), mask, value)) {
            if (fontName == null || fontName.equals(it.getFontName()))
               dest.add(it);
         }
      }
   }

   public final TextLayout getCached(int flags, int sizeMode, float scale) {
      return createCached(flags, sizeMode, scale, this.language, 0);
   }

   public final TextLayout createCached(int fontFlags, int sizeMode,
      float scale, String layoutId, int cache) {
      // The glyph is resolved under the cache's current font name, which is how refreshCache picks
      // up a font change.
      FontGlyph fontGlyph = resolveGlyph(getFontName(), fontFlags, sizeMode, scale, layoutId);
      // The cache parameter shadows the field: it is a set of flag bits applied to the new layout,
      // not the layout table.
      TextLayout layout = createConfigured(fontGlyph, sizeMode, scale, cache);
      layout.setAutoResize(true);
      return layout;
   }

   public final int nextId() {
      // Post-increment: the first call returns 0.
      return this.counter++;
   }

   protected String resolveName(String name) {
      return fontName;
   }

   public final TextLayout derive(TextLayout delegate, int sizeMode) {
      // The delegate is copied, then the copy gets the table size for sizeMode, so a negative mode
      // takes entry 2.
      TextLayout field = (TextLayout) delegate.copy();
      field.setSizeMode(sizeMode);
      field.setBaseSize(getSizeValue(sizeMode));
      if (delegate.containsAny(2))
         field.setAutoResize(true);
      return field;
   }

   public final TextLayout instantiate(FontGlyph font, int sizeMode) {
      return instantiateSized(font, sizeMode, 0);
   }

   public final TextLayout instantiateSized(FontGlyph font, int sizeMode, float scale) {
      return createConfigured(font, sizeMode, scale, 0);
   }

   public TextLayout createConfigured(FontGlyph glyph, int sizeMode, float scale, int cache) {
      TextLayout field = createSized(glyph, sizeMode, scale);
      field.set(cache);
      return field;
   }

   public ProxyGlyph createProxy(TextLayout layout) {
      return new ProxyGlyph(this, this.getContext().getResourceManager().getLoader(), layout);
   }

   @Override
   public void onLocales(String[] localeNames) {
   }

   @Override
   public final void onLocale(String localeName) {
      setLanguage(localeName);
   }

   public FontGlyph findGlyph(String fontName) {
      return this.findGlyphSized(fontName, 1008, 2, this.getSizeValue(2));
   }

   public FontGlyph findGlyphSized(String fontName, int flags, int flags2, float scale) {
      return resolveGlyph(fontName, flags, flags2, scale, language);
   }

   public FontGlyph resolveGlyph(String fontName, int flags, int sizeMode,
      float scale, String language) {
      FontGlyph glyph = lookupGlyph(fontName, flags, scale, language);
      // When this cache has flag 1 and the glyph has flag 8192, the caller gets a ProxyGlyph over
      // a layout of that glyph instead of the glyph itself.
      if (containsAny(1) && glyph.containsAny(8192))
         return createProxy(createSized(glyph, sizeMode, scale));
      return glyph;
   }

   protected FontGlyph lookupGlyph(String fontName, int flags, float scale, String language) {
      // Only bits 0x30 count as style and bits 0x3C0 as size level; findGlyph's 1008 (0x3F0) gives
      // style 0x30, lowered to 0x20, and size level 0x3C0.
      int style = flags & 0x30;
      int sizeLevel = flags & 0x3C0;
      if (style == 0x30)
         style = 0x20;
      // A null name falls back to resolveName, which here returns the cache's current font name
      // whatever the language.
      if (fontName == null)
         fontName = resolveName(language);
      FontGlyph existing = findExisting(fontName, style, sizeLevel, scale);
      return (existing == null ? createGlyph(fontName, style, sizeLevel, scale)
         : existing);
   }

   protected Object getUserData(String key) {
      Hashtable ud = this.userData;
      if (ud == null)
         return null;
      return ud.get(key);
   }

   public final TextLayout getEntry(Integer cacheKey) {
      return (TextLayout) cache.get(cacheKey);
   }

   public void putEntry(Object key, TextLayout layout) {
      // A layout that is not yet loaded is initialised before it is stored.
      if (layout != null)
         if (!layout.isLoaded())
            layout.initialize();
      cache.put(key, layout);
   }

   @Override
   protected Object createObject(int kind, int type, Object param) {
      return null;
   }
}
