/*
 * Results header that only changes the inherited label top and bottom offsets when the class
 * loads.
 */
package app.scene3;

import app.scene2.ResultsHeader;

public class TunedLevelView extends ResultsHeader {
   static {
      labelTop = 0.38f;
      labelBottom = -0.3f;
   }

   public TunedLevelView(LevelScene scene, int tag1, int tag2) {
      super(scene, tag1, tag2);
   }
}
