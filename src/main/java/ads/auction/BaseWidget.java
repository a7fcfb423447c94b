package ads.auction;

import app.scene.BaseScene;

public abstract class BaseWidget extends BaseScene {
    
    /**
     * Create a logical widget contained within a larger panel.
     * @param menu
     * @param key
     * @param extra
     */
    public BaseWidget(AbstractLevelScene menu, int key, int extra) {
        super(menu, key, extra) ;

        // Three child slots, and the same setAt(2, 128) as EffectWidget and ItemSlotWidget.
        initCapacity(3, false) ;
        
        setAt(2, 128) ;
    }
}
