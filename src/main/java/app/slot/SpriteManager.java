/*
 * Registry of SoundSource entries by index that turns SlotRequests into calls on the owner's slot
 * behaviours. Entries are added through setEntry, which keeps a per-slot count of entries. A
 * request that names an entry is resolved to a slot id and item, and then dispatch starts it or
 * dispatchStop updates it. Nothing is dispatched until refresh or setEnabled(true) turns the
 * manager on. Helpers build literal or numbered FormatParts for entry file names.
 */
package app.slot;

import ads.collections.IntPairSet;
import ads.util.ObjectBlockList;
import app.format.BoundedIntPart;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.math.MathUtil;
import app.uri.UriUtil;

public class SpriteManager {

   private final SoundMixer owner;
   private final String prefix;
   private ObjectBlockList slotList;
   /**
    * Number of entries per slot id; the array has four places, so ids run from 0 to 3 only.
    */
   private final int[] slotCounts;
   /**
    * startSlot, request and stopWithListener all reuse this one request object, so each call
    * overwrites the previous one.
    */
   private final SlotRequest request;
   private boolean enabled;


   public SpriteManager(SoundMixer owner, String prefix) {
      this.slotList = new ObjectBlockList(8, 32);
      this.slotCounts = new int[4];
      this.request = new SlotRequest();
      this.owner = owner;
      this.prefix = prefix;
   }

   private void resolveBinding(SlotRequest slotRequest) {
      SoundSource source = this.getEntry(slotRequest.secondarySlot);
      if(source != null) {
         int itemIndex = slotRequest.secondaryPriority;
         // An item of -1 asks for a random pick via MathUtil.nextInt over the source size.
         if(itemIndex == -1) {
            itemIndex = MathUtil.nextInt(source.size());
         }

         itemIndex = source.getItemId(itemIndex);
         // An unmapped item leaves the request unbound, so dispatch then does nothing.
         if(itemIndex != -1) {
            slotRequest.primaryPriority = itemIndex;
            slotRequest.primarySlot = source.getId();
         }
      }

   }

   public static FormatPart createFromPath(String path) {
      return new LiteralPart(path);
   }

   public static FormatPart createRange(String path, int start, int count) {
      String extension = UriUtil.getExtension(path);
      String pattern;
      if(extension != null) {
         pattern = UriUtil.stripExtension(path);
      } else {
         pattern = path;
      }

      // The _%0 placeholder goes before the extension when one is found; the bounds run from start
      // to start + count - 1, so start 2 and count 3 give 2 to 4.
      pattern = pattern + "_%0";
      if(extension != null) {
         pattern = UriUtil.joinWithDot(pattern, extension);
      }

      return new BoundedIntPart(pattern, start, start + count - 1);
   }

   public static FormatPart createSequence(String path, int count) {
      return createRange(path, 0, count);
   }

   public static FormatPart fromSpriteName(FormatPart part, int count) {
      String name = part.valueAt(0);
      String extension = UriUtil.getExtension(name);
      String base;
      if(extension != null) {
         base = UriUtil.stripExtension(name);
      } else {
         base = name;
      }

      name = base;
      // A trailing _0 is removed so the numbered sequence is not built on a name that already
      // carries index 0.
      if(base.endsWith("_0")) {
         name = base.substring(0, base.length() - 2);
      }

      if(extension != null) {
         name = UriUtil.joinWithDot(name, extension);
      }

      return createSequence(name, count);
   }

   public final SoundSource addEntry(int slotId, int index, String path) {
      return this.addEntryWith(slotId, index, (IntPairSet)null, new LiteralPart(path));
   }

   public final SoundSource addEntryWithPath(int slotId, int index, IntPairSet types, String path, int count) {
      return this.addEntryWith(slotId, index, types, createSequence(path, count));
   }

   public SoundSource addEntryWith(int slotId, int index, IntPairSet types, FormatPart part) {
      // Entries are built with the current prefix.
      IdSoundSource source = new IdSoundSource(slotId, types, this.getPrefix(), part);
      this.setEntry(index, source);
      return source;
   }

   public void applyAll(IntPairSet types) {
      int size = this.slotList.size();

      for(int i = 0; i < size; ++i) {
         SoundSource source = (SoundSource)this.slotList.get(i);
         // Only non-null entries that accept these types are resolved, each against the slot of
         // its own id.
         if(source != null && source.accepts(types)) {
            int id = source.getId();
            SlotBehavior slot = this.getSlotAt(id);
            source.resolve(slot);
         }
      }

   }

   public final void dispatch(SlotRequest slotRequest) {
      if(this.enabled) {
         if(!slotRequest.isBound()) {
            this.resolveBinding(slotRequest);
         }

         if(slotRequest.isBound()) {
            SlotBehavior slot = this.getSlotAt(slotRequest.primarySlot);
            if(slot != null) {
               // progress receives the cost before start runs; the id that start returns is not
               // kept.
               slotRequest.progress = slot.computeCost(slotRequest.primaryPriority);
               slot.start(slotRequest.primaryPriority, slotRequest.offsetX, slotRequest.offsetY, slotRequest.mode, slotRequest.forward, slotRequest.listener);
            }
         }
      }

   }

   public final void dispatchStop(SlotRequest slotRequest) {
      if(this.enabled) {
         if(!slotRequest.isBound()) {
            this.resolveBinding(slotRequest);
         }

         if(slotRequest.isBound()) {
            SlotBehavior slot = this.getSlotAt(slotRequest.primarySlot);
            if(slot != null) {
               // The request's count is passed to update as the id.
               slot.update(slotRequest.count, slotRequest.offsetX, slotRequest.offsetY, slotRequest.mode, slotRequest.listener);
            }
         }
      }

   }

   protected final int findSlotId(int slotId, String name) {
      int result;
      if(name == null) {
         result = -1;
      } else {
         // The slot looks up the prefixed name; a null name gives -1 without calling the owner.
         result = this.owner.getSlot(slotId).findSlot(this.prefixed(name));
      }

      return result;
   }

   public final SlotBehavior getSlotAt(int slotId) {
      return this.owner.getSlot(slotId);
   }

   public final int getCountAt(int slotId) {
      return this.slotCounts[slotId];
   }

   public final SoundSource getEntry(int index) {
      if(index == -1) {
         return null;
      } else {
         // The list is first grown to index + 1, so an index past the end yields null rather than
         // failing.
         this.slotList.ensureSize(1 + index);
         return (SoundSource)this.slotList.get(index);
      }
   }

   public final String getPrefix() {
      return this.prefix;
   }

   public final String prefixed(String name) {
      return this.prefix + name;
   }

   public void refresh() {
      this.onRefresh();
      this.setEnabled(true);
   }

   protected void onRefresh() {}

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setEntry(int index, SoundSource source) {
      SoundSource previous = this.getEntry(index);
      if(previous != null) {
         int previousId = previous.getId();
         int[] counts = this.slotCounts;
         // Counts follow the entries: replacing a slot 1 entry with a slot 2 entry lowers
         // counts[1] and raises counts[2].
         counts[previousId]--;
      }

      this.slotList.set(source, index);
      if(source != null) {
         int id = source.getId();
         int[] counts = this.slotCounts;
         ++counts[id];
      }

   }

   public final void startSlot(int slot, int mode) {
      // Item -1 lets resolution pick an item at random.
      this.request(slot, -1, mode, false, (SlotListener)null);
   }

   public final void stopSlot(int slot) {
      // Sends a start request with mode 2.
      this.startSlot(slot, 2);
   }

   public final void stopWithListener(int slot, int count, SlotListener listener) {
      SlotRequest slotRequest = this.request;
      slotRequest.setSecondaryFixed(slot, count, listener);
      this.dispatchStop(slotRequest);
   }

   public final void request(int slot, int item, int mode, boolean forward, SlotListener listener) {
      SlotRequest slotRequest = this.request;
      slotRequest.setSecondary(slot, item, 1.0F, 0.0F, mode, forward, listener);
      this.dispatch(slotRequest);
   }
}
