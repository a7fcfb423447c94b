package ads.attempt;

import app.input.InputManager;
import app.input.Pointer;

/**
 * A tracked controller of the input manager: a pointer that keeps its fixed id (-1, -2, ...)
 * across resets instead of becoming free. One controller is the primary one.
 */
public class AdAttempt extends Pointer {
    private final int controllerId;
    private final boolean primary;

    public AdAttempt(InputManager owner, int controllerId, boolean primary) {
        super(owner);
        this.controllerId = controllerId;
        this.primary = primary;
        setSlot(controllerId);
    }

    @Override
    public void reset() {
        super.reset();
        setSlot(controllerId);
    }

    public final boolean isPrimary() {
        return primary;
    }
}
