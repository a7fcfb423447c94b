package app.scene4;

import ads.request.LifeBank;
import ads.trajectory.GameState;
import ads.config.SaveData;
import ads.config.SaveDataValidator;

/**
 * Refills the lives through the life bank.
 * Works only when lives are < max.
 */
public class RefillCommand extends SaveDataValidator {

	public RefillCommand() {
	}

	@Override
	public boolean allowLoad(SaveData serializedState) {
		// Allowed only below the maximum, so 3 of 5 passes and 5 of 5 does not.
		LifeBank livemanager = ((GameState)serializedState).getCurrentLevel().getStatusListener();
		return livemanager.getLives() < livemanager.getMaxLives();
	}

	@Override
	public boolean allowSave(SaveData serializedstate) {
		((GameState)serializedstate).getCurrentLevel().getStatusListener().refillLives();
		// Save always succeeds after refilling, without checking the count again.
		return true;
	}

}
