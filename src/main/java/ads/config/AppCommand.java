/*
 * An abstract, copyable bit-flag command that takes effect when accept is handed a BaseScene.
 */
package ads.config;

import ads.render.BitFlags;
import ads.sort.Copyable;

public abstract class AppCommand extends BitFlags implements Copyable {
   protected AppCommand() {

   }

   public AppCommand(AppCommand other) {
      super(other);
   }

   abstract public void accept(BaseScene context);
}
