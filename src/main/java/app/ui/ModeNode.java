/*
 * Lets a layer switch the editor's active index and put the previous one back when the layer
 * closes. commitIndex saves the current index through prepareCommit before switching, and
 * finishExit restores it. It also converts between degrees and radians for list widgets.
 */
package app.ui;

import app.scene.ContainerScene;
import app.scene.MenuScreen;

import ads.loader.GameScene;
import ads.loader.ListItemWidget;

/**
 * A UI layer managed by a state object, an instance of
 * {@link AbstractSceneEditor}.
 */
public abstract class ModeNode extends ContainerScene {

    /**
     * -2 means no index has been saved.
     */
    private int savedMode = -2;
    private final AbstractSceneEditor state;

    public ModeNode(MenuScreen sim, int nodeIndex, int level, 
                    ViewContext manager) {
        super(sim, nodeIndex, level, manager);	
        final AbstractSceneEditor c = manager.owner;
        this.state = c;          
    }

    protected final void commitIndex(int index) {
        prepareCommit();
        getState().setActiveIndex(index);        
    }
    
    /**
     * Remembers the editor's active index, so finishExit restores it once this layer closes.
     */
    protected void prepareCommit() {
        setSavedMode(getState().getActiveIndex());
    }

    protected int getSavedMode() { return savedMode; }
    protected final AbstractSceneEditor getState() { return state; }
    
    public void setSavedMode(int v) { this.savedMode = v; }

    /**
     * Treats the widget's scale as degrees: 90 becomes about 1.5708.
     */
    protected final float toRadians(ListItemWidget n) {
        return n.getCurrentScale() * 0.017453292F;
    }

    protected final void setRotationDegrees(ListItemWidget n, float rad) {
        // Converts rad back to degrees before selecting, so 1.5708 selects about 90.
        n.selectByOffset(rad * 57.295776F);
    }

    protected boolean isAcceptedBy(GameScene state) {
        return getState().enterWidgetMode(state);
    }

    @Override
    protected void finishExit() {
	super.finishExit();
        final AbstractSceneEditor c = getState();
        // Restores only when the editor reports no extras, an index was saved, and that index
        // differs from the current one.
        if (c.getExtraCount() == 0) {
            final int index = getSavedMode();
            if (index != -2 && index != c.getActiveIndex())
                c.setActiveIndex(index);	
        }
    }
}
