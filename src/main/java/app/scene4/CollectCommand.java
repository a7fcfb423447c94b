package app.scene4;

import ads.request.LifeBank;
import ads.trajectory.GameState;
import ads.config.SaveData;
import ads.config.SaveDataValidator;

/**
 * Fills the life bank to its maximum.
 * Works only when lives are < max.
 */
public class CollectCommand extends SaveDataValidator {

	public CollectCommand() {
	}

	@Override
	public boolean allowLoad(SaveData serializedState) {
		// Allowed only below the maximum, so a full bank refuses.
		LifeBank livemanager = ((GameState)serializedState).getCurrentLevel().getStatusListener();
		return livemanager.getLives() < livemanager.getMaxLives();
	}

	@Override
	public boolean allowSave(SaveData serializedstate) {
		((GameState)serializedstate).getCurrentLevel().getStatusListener().fillToMax();
		// Save always succeeds after filling to max, without checking again.
		return true;
	}

}
