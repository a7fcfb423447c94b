/*
 * Looks up localized strings for one slot. bind must run first: it stores the resource store and,
 * for a slot index inside codes, derives the base code and the name, title and description ids for
 * a product ordinal. countEntries scans ids built from codeBase at rising indices until the store
 * has no value. It keeps pairs of entry id and string code whose string exists, excluding skipped
 * indices and the name id. getPrimary and getSecondary read those pairs.
 */
package ads.config;

import ads.sort.Disposable;
import ads.util.ArrayOps;
import ads.util.IntBlockList;
import app.resid.ResourceIds;
import localization.LocalizedResources;

public class ItemLookup implements Disposable {
   // marks an id that has not been set
   private final static int NO_ID = 589505315;
   private final static int codeBase;
   private static final char[] codes;
   static {
      codes= new char[] {
         'd','g','b','a','c','i','x'
      };
      int value = ResourceIds.packChars('a', 't', '0', '0');
      int rawValue = value;
      codeBase = rawValue;
   }

   private LocalizedResources store;
   private IntBlockList index;
   private int[] skipped;
   private int baseCode = NO_ID;
   private int nameId = NO_ID;
   private int titleId = NO_ID;
   private int descriptionId = NO_ID;
   private int count;
   private int scanIndex = -1;
   private final int slot;

   public ItemLookup(int slot) {
      this.slot = slot;
   }

   /**
    * Index -1 maps to NO_ID, so the getters return null instead of reading the store.
    */
   public int combineCode(int base, int index) {
      return index == -1 ? NO_ID : ResourceIds.makeIdAt(base, index);
   }

   public int getPrimary(int elementIndex) {
      return index.getAt(elementIndex, 0);
   }

   public int getSecondary(int elementIndex) {
      return index.getAt(elementIndex, 1);
   }

   public String getName() {
      return nameId != NO_ID ? store.getRawString(nameId) : null;
   }

   @Override
   public void destroy() {}

   public String getTitle() {
      return titleId != NO_ID ? store.getRawString(titleId) : null;
   }

   /**
    * Reads nameId, so it returns the same string as getName.
    */
   public String getLabel() {
      return nameId != NO_ID ? store.getRawString(nameId) : null;
   }

   public String getDescription() {
      return descriptionId != NO_ID ? store.getRawString(descriptionId) : null;
   }

   /**
    * scanIndex -1 means no scan has run yet. The first call scans, and later calls return the
    * cached count. A call made before bind has set baseCode counts 0 and never rescans. index
    * stays null when nothing is found, so getPrimary and getSecondary need a count above 0.
    */
   public int countEntries() {
      if (scanIndex == -1) {
         scanIndex = 0;
         if (baseCode != NO_ID) {
            IntBlockList tempIndex = new IntBlockList(4, 4, 2);
            while (true) {
               int id = ResourceIds.makeIdAt(codeBase, scanIndex);
               if (store.getValueAt(id) == null)
                  break;
               else {
                  if (skipped == null || ArrayOps.indexOfInt(skipped, scanIndex) == -1) {
                     int code = combineCode(baseCode, scanIndex);
                     if (code != nameId) {
                        if (store.getRawString(code) != null) {
                           tempIndex.add(id);
                           tempIndex.add(code);
                           count += 1;
                        }
                     }
                  }
               }
               scanIndex += 1;
            }
            if (count > 0)
               index = tempIndex;
         }
      }
      return count;
   }

   public final int getSlot() {
      return slot;
   }

   public void bind(LocalizedResources store, int productOrdinal) {
      this.store = store;
      // For a slot outside codes, every id stays NO_ID. The title id is always built from
      // codes[0], whatever the slot.
      if (slot >= 0 && slot < codes.length) {
         baseCode = ResourceIds.packChars('a', codes[slot], '0', '0');
         if (productOrdinal != -1) {
            nameId = combineCode(baseCode, productOrdinal);
            titleId = combineCode(ResourceIds.packChars('a', codes[0], '0', '0'), productOrdinal);
            descriptionId = ResourceIds.makeIdAt(ResourceIds.packChars('m', codes[slot], '0', '0'), productOrdinal);
         }
      }
      store.addKey("AppStore");
   }
}
