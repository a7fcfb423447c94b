/*
 * Load is allowed only while the current level set is on its last level; saving completes the
 * tutorial and returns that call's result.
 */
package app.scene4;

import ads.request.LevelSetManager;
import ads.trajectory.GameState;
import ads.config.SaveData;
import ads.config.SaveDataValidator;

public class ToggleCommand extends SaveDataValidator {

	@Override
	public boolean allowLoad(SaveData serializedState) {
		return ((LevelSetManager)((GameState)serializedState).getCurrentLevel()).isLastLevel();
	}

	@Override
	public boolean allowSave(SaveData serializedstate) {
		return ((LevelSetManager)((GameState)serializedstate).getCurrentLevel()).completeTutorial();
	}

}
