/*
 * Activatable callback interface with a single no-argument method, onLevelChanged.
 */
package ads.request;

import app.account.Activatable;

public interface LevelListener extends Activatable
{
   void onLevelChanged();
}
