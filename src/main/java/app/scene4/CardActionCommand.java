package app.scene4;

import ads.request.GameLevel;
import ads.trajectory.GameState;
import ads.config.SaveData;
import ads.config.SaveDataValidator;
import game.launcher.Level;
import game.launcher.TowerBase;

/**
 * Base class for operations on the current session model.
 * Loading is allowed when the model is present, enabled and accepted by {@link #isValidFor};
 * saving additionally requires {@link #isValidTarget} and then decrements the model's counter.
 */
public abstract class CardActionCommand extends SaveDataValidator {

	/**
	 * commandCount is the amount taken from the session counter on each successful save.
	 */
	public CardActionCommand(int commandCount) {
		amount = commandCount;
	}

	/**
	 * Extract card model.
	 * @return card model, or {@code null} if missing or its launcher is locked
	 */
	protected GameLevel getCard(SaveData serializedstate) {
		TowerBase target = null;
        Level gameInstance = (Level)((GameState)serializedstate).getCurrentLevel();
        // A missing level or session, or a session whose launcher is locked, all give null.
        if (gameInstance != null) {
        	target = (TowerBase)gameInstance.getSession();
        	if (target == null || target.isLaunchLocked()) {
        		target = null;
        	}
        }

        return target;
	}

	@Override
	public final boolean allowLoad(SaveData serializedState) {
		GameLevel model = getCard(serializedState);
		// A missing or locked session refuses load without calling isValidFor.
		return model != null ? isValidFor(model) : false;
	}

	@Override
	public final boolean allowSave(SaveData serializedstate) {
		GameLevel model = getCard(serializedstate);
		if (model == null) {
			return false;
		}
		// The counter is decremented only when the check passes; a refusal leaves it unchanged.
		if (isValidTarget(model)) {
			model.decrementCounter(amount);
			return true;
		}

		return false;

	}

	/**
	 * Amount passed to the model's counter decrement on a successful save.
	 */
	private final int amount;

	/**
	 * Verify if we can load the card in this mode.
	 * @param model card model
	 * @return {@code true} if it's ok to perform the operation
	 */
	public abstract boolean isValidFor(GameLevel model);

	/**
	 * Checked at save time, before the counter is decremented.
	 */
	public abstract boolean isValidTarget(GameLevel model);

}
