/*
 * Button scene that offers a lives refill purchase. The constructor creates a widget of type 530
 * for the lives_refill product, but only when the purchase manager exists, is ready, and knows
 * that product. onStateChanged sets the highlight from the life count, and onModeChanged with
 * state 2 tries to activate the purchase widget. Without a product, refillAction stays null, and
 * neither method acts on it.
 */
package app.scene;

import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.request.GameManager;
import ads.request.LifeBank;
import ads.trajectory.StoreProducts;
import app.store.PurchaseManager;
import app.store.StoreProduct;

public class LivesRefillButton extends SceneBase
{
    private final GameManager gameState;
    private final GameScene refillAction;

    public LivesRefillButton(final MenuScreen ui, final int modeHint, final int typeId, final ItemData params, final GameManager gameState)
    {
        super(ui, modeHint, typeId, params);
        this.gameState = gameState;
        this.setAt(2, 128);
        final PurchaseManager purchase = ui.getContext().getInputSystem();
        GameScene action;
        if (purchase != null && purchase.isReady()) {
            final StoreProduct product = ((StoreProducts)purchase.getProducts()).getProduct("lives_refill");
            if (product != null) {
                action = this.getScene().createWidget(530, 0, ItemRef.wrap(product));
            }
            else {
                action = null;
            }
        }
        else {
            action = null;
        }
        this.refillAction = action;
    }

    @Override
    protected void onStateChanged(final int state) {
        super.onStateChanged(state);
        final LifeBank lives = this.gameState.getStatusListener();
        boolean isDisabled;
        // setHighlight runs only when the group's visibility differs from the wanted state.
        // Example: 3 of 5 lives with a refill available and a hidden group calls
        // setHighlight(true). Full lives with a visible group calls setHighlight(false). Any other
        // case returns early.
        if (lives.getLives() != lives.getMaxLives() && this.refillAction != null) {
            if (this.getGroup().isVisible()) {
                return;
            }
            isDisabled = true;
        }
        else {
            if (!this.getGroup().isVisible()) {
                return;
            }
            isDisabled = false;
        }
        this.setHighlight(isDisabled);
    }

    @Override
    protected void onModeChanged(final int mode, final int active) {
        super.onModeChanged(mode, active);
        if (active == 2 && this.refillAction != null) {
            this.tryActivate(this.refillAction);
        }
    }
}
