/*
 * Moves a level's pathing toward a target: it fills one request, dispatches it through the owner's
 * pathing and holds the resulting slot until a computed end time. A move may replace a busy one
 * only at equal or higher priority. A successful move records the target class and the end time.
 */
package ads.request;

import app.slot.SlotController;
import app.slot.SlotRequest;
import app.slot.SoundSource;

public class PathWalker
{
   /**
    * Static, so every walker fills and dispatches this same request within a single call.
    */
   private static final SlotRequest sharedPathFinder = new SlotRequest();
   
   private final GameLevel owner;
   
   private int pathTarget = -1;
   private int pathEndTime;
   private SlotController pathQueue = new SlotController();

   public PathWalker(final GameLevel target)
   {
      this.owner = target;
   }

   public final int getPathTarget()
   {
      return pathTarget;
   }

   public final boolean isPathBusy()
   {
      // Busy only while a slot is held and the owner's elapsed time is below the end time.
      return pathQueue.hasValidSlot() && owner.getElapsedTime() < pathEndTime;
   }

   public final boolean moveTo(final int pathId, final int entryId)
   {
      return moveToPoint(pathId, entryId, 2, false, null);
   }

   public final boolean moveToCell(final int pathId, int classId, int idMask,
                                   int roleSet, boolean zoom, int[] resultBuffer)
   {
      boolean moved = false;
      // An idMask of -1 means no target and returns false.
      if (idMask != -1)
      {
         boolean busy = isPathBusy();
         if (!busy || roleSet >= pathQueue.getPriority())
         {
            if (busy || pathQueue.hasValidSlot()) // replace occurs first
               clearPath();

            final SlotRequest attempt = sharedPathFinder;
            attempt.setPrimary(pathId, idMask, 1.0f, 0.0f, roleSet, zoom, pathQueue);
            owner.getPathing().dispatch(attempt);
            if (pathQueue.hasValidSlot())
            {
               pathTarget = classId;
               int span;
               // An infinite move never times out, so it stays busy while its slot is valid;
               // otherwise elapsed 5000 plus progress 1200 ends at 6200.
               if (zoom)
                  span = pathEndTime = Integer.MAX_VALUE;
               else
               {
                  span = attempt.getProgress();
                  pathEndTime = (int) (owner.getElapsedTime() + span);
               }
               if (resultBuffer != null)
                  resultBuffer[0] = span;
               moved = true;
            }
         }
      }
      return moved;
   }

   public final boolean moveToPoint(final int pathId, final int pathSlot, final int priority,
                                    final boolean infinite, int[] pathTime)
   {
      return moveToCell(pathId, -1, pathSlot, priority, infinite, pathTime);
   }

   public final boolean moveToEntity(int pathId)
   {
      return moveToEntityRef(pathId, 2, false, null);
   }

   public final boolean moveToEntityRef(final int pathId, final int priority,
                                        final boolean infinite, int[] pathTime)
   {
      boolean result = false;

      // An unknown pathId returns false; otherwise the entry's id becomes the path id and pathId
      // the recorded target.
      final SoundSource slot = owner.getPathing().getEntry(pathId);
      if (slot != null)
      {
         result = moveToCell(slot.getId(), pathId, slot.pickIndex(),
               priority, infinite, pathTime);
      }
      return result;
   }
   
   public void clearPath()
   {
      pathQueue.releaseSlot();
   }
}
