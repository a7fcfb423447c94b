package ads.loader;

import app.scene5.SceneNode;
import ads.util.ObjectBlockList;

/**
 * A list of filters that is itself a filter.
 */
public class FilterList extends ObjectBlockList
implements Filterable {

   /**
    * Builds a block list with the same segment size as capacity.
    * @param cap distinct slots can be filled between clears
    * @param type unused
    */
   public FilterList(int cap, int type) {
      // cap serves as both capacity and segment size. type is ignored.
      super(cap, cap);
   }
   @Override
   public boolean acceptsAll(int nodeFlags) {
      int n = this.size();
      int i;
      for (i=0;i<n;i++) {
         // An empty list accepts every flag set.
         if (!((Filterable)get(i)).acceptsAll(nodeFlags))
            return false;
      }
      return true;
   }
 
   @Override
   public int acceptsAny(SceneNode node, int focus) {
      int n = this.size();
      boolean testState = false;
      // Every filter is queried even after a match. An empty list gives 0.
      for (int i=0;i<n;i++) {
         if (((Filterable)get(i)).acceptsAny(node, focus)!=0)
            testState = true;
      }
      return (testState)?(1):(0);
   }
}
