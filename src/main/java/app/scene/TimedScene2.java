/*
 * An abstract scene that holds one timer slot. On a state change with positive state, no pending
 * root command, no finishing in progress and no valid slot yet, it dispatches a timer request
 * through the background layer. Once a slot is valid, the request's progress replaces
 * timeoutValue. The slot is released after layout and on exit, so a later state change can request
 * a new one.
 */
package app.scene;

import app.scene4.BaseGameScene;
import ads.config.AppScreen;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import app.resource.ResourceBank;
import app.slot.SlotController;
import app.slot.SlotRequest;

public abstract class TimedScene2 extends BaseGameScene {
    protected static final int DEFAULT_TIMEOUT;
    private int timeoutValue;
    private boolean repeating;

    static {
        // The serial is taken once when the class loads, and every instance stores it in slot 1.
        DEFAULT_TIMEOUT = GameScene.nextSerial();
    }

    public TimedScene2(MenuScreen UIManager, int value, int key, ItemRef sharedObject, int timeout) {
        super(UIManager, value, key, sharedObject);
        // Both timer objects are created per instance before the slot values are set.
        this.timer = new SlotController();
        this.timerTick = new SlotRequest();
        this.timeoutValue = timeout;
        this.setSlotValue(0, -2);
        this.setSlotValue(1, TimedScene2.DEFAULT_TIMEOUT);
    }

    private final SlotController timer;
    private final SlotRequest timerTick;

    @Override
    public void layoutChildren(ResourceBank bank) {
        super.layoutChildren(bank);
        this.timer.releaseSlot();
    }

    public final int getTimeoutValue() {
        return this.timeoutValue;
    }

    public void setMessage(String message, boolean useCountdown) {
        this.repeating = useCountdown;
        // The repeating flag set here is used by the next timer request.
        this.getBackgroundLayer().addEntry(1, 0, message);
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
        // The valid-slot check keeps requests from repeating while a slot is held.
        if(!this.getRootHandler().hasPendingCommand() && !this.isFinishing() && state > 0 && !this.timer.hasValidSlot()) {
            this.timerTick.setSecondaryFull(0, 0, 2, this.repeating, this.timer);
            this.getBackgroundLayer().dispatch(this.timerTick);
            if(this.timer.hasValidSlot()) {
                // Progress is read only when the dispatch produced a valid slot; otherwise
                // timeoutValue keeps its earlier value.
                this.timeoutValue = this.timerTick.getProgress();
            }

        }
    }

    @Override
    public void finishExit() {
        super.finishExit();
        // Releasing the slot before removing item 1 leaves no held slot once the scene has exited.
        this.timer.releaseSlot();
        this.removeItem(1);
    }

    @Override
    public void onBeforeOpen() {
        super.onBeforeOpen();
        // When bit 0x40000 of word 3 is set, the background's command is queued on the root
        // handler as the scene opens.
        if(this.containsAnyAt(3, 0x40000)) {
            AppScreen controller = this.getRootHandler();
            controller.queueCommand(this.getBackground());
        }
    }
}
