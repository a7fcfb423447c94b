/*
 * A screen transition command holding a target screen id, an action, flag bits and params, which
 * accept forwards to the context's processTransition. Constructors without an action use 0, and
 * those without a screen id use 1906. The copy constructor shares the params object rather than
 * copying it. empty gives screen -1 with flag 4 and default params of kind -1.
 */
package ads.config;

public class ScreenCommand extends AppCommand {
   private int action;
   private int screenId;
   private ScreenParams params;

   public ScreenCommand(int screenId, int flags) {
      this(screenId, flags, new ScreenParams());
   }

   protected ScreenCommand(int screenId, int action, int flags, ScreenParams params) {
      this.screenId = screenId;
      this.action = action;
      set(flags);
      this.params = params;
   }

   public ScreenCommand(int screenId, int flags, ScreenParams params) {
      this(screenId, 0, flags, params);
   }

   public ScreenCommand(int flags, ScreenParams params) {
      this(1906, flags, params);
   }

   public ScreenCommand(ScreenCommand other) {
      super(other);
      this.screenId = other.screenId;
      this.action = other.action;
      this.params = other.params;
   }

   public static ScreenCommand empty() {
      ScreenCommand result = new ScreenCommand(-1, 4);
      return result;
   }

   /**
    * id becomes the params kind, not the screen id. The command targets screen 1906 with flag 4.
    */
   public static ScreenCommand forScreen(int id) {
      ScreenCommand result = new ScreenCommand(4, new ScreenParams(id));
      return result;
   }

   public static ScreenCommand forMainScreen() {
      return forScreen(521);
   }

   @Override
   public void accept(BaseScene context) {
      context.processTransition(getScreenId(), getAction(), getBits(),
               getParams());
   }

   public final ScreenParams getParams() {
      return params;
   }

   public final int getAction() {
      return action;
   }

   public final int getScreenId() {
      return screenId;
   }

   public final void setAction(int action) {
      this.action = action;
   }

   public final void setScreenId(int screenId) {
      this.screenId = screenId;
   }

   @Override
   public Object copy() {
      return new ScreenCommand(this);
   }
}
