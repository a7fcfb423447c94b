/*
 * Callback interface, extending Activatable, for reset notices and item updates tied to a
 * NamedTarget.
 */
package ads.request;

import app.account.Activatable;

public interface GameEventListener extends Activatable
{
   void onReset();
   void onItemUpdate(NamedTarget target, int instr);
}
