package ads.auction;

import app.geom3d.BoundingBox;
import app.layout.LayoutUtils;
import app.listeners.ApplyTarget;
import app.math.MathUtil;
import app.scene.BannerOverlayScene;
import app.scene4.BaseGameUI;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.transform.Transform;
import ads.collections.IntPairSet;
import ads.collections.PairHandlers;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.request.LevelSetManager;
import game.launcher.Level;
import game.launcher.Shot;
import game.launcher.TowerBase;
import ui.layout.MarginLayout;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Modal dialog that lets user choose an action.
 */
public class MenuButton extends BaseGameUI {
    // ids of the child items registered with this menu
    static private final IntPairSet hotkeys = new IntPairSet(new int[] {
        593, -2, 603, -2, 607, -2 } ) ;

    /**
     * Bit 8 flips the hidden y offset and bit 1 the hidden x offset in onBoundsChanged. Style 9
     * with an anchor node also selects corner alignment in drawBubble.
     */
    private int style = 9 ;
    private float offsetX, offsetY, fade ;
    /**
     * NEGATIVE_INFINITY means no y has been stored yet. drawBubble stores the first y it computes
     * and reuses it afterwards.
     */
    private float savedY = Float.NEGATIVE_INFINITY ;
    private boolean hasTarget ;
    /**
     * frameDuration is the time in ms for fade to go from 0 to 1. A delay of 0 makes a click act
     * at once.
     */
    private int updateCount, frameDuration = 333, delay, delayRemaining ;
    
    /*
     * Optional overlay scene, shown from handleKey.
     */
    private BannerOverlayScene pendingChild ;

    // the template for any group panel we may include here
    private final ItemListPanel group3 ;
    
    // offsets of the group panel from the corner of the menu bounds
    private float edgeGapX, edgeGapY ;
    
    public MenuButton(AbstractLevelScene menu, int key, int extra,
            ItemRef desc) {
        super(menu, key, extra, desc) ;
        
        // Ids 593 and 603 are the widgets createWidget builds in createExtraNode.
        setSlotBuffer(0, hotkeys) ;
        
        // create child screen as necessary
        if (Level.getMap() != null && getSceneSession().getInputSystem() != null) {
            final ItemRef ref = ItemRef.wrap(this) ;
            pendingChild = (BannerOverlayScene)createChild(534, 0, ref) ;
        }       
        
        // set up the group panel
        group3 = createGroup2();

        // any padding between the menu edge and the group template
        edgeGapX = menu.getScaledGap("buttonGroupEdgeGapIdeal", 0) ;
        // Same metric name for both; index 0 gives the x gap, 1 the y gap.
        edgeGapY = menu.getScaledGap("buttonGroupEdgeGapIdeal", 1) ;
    }

    @Override
    public void onSetup() {}

    final private void openGroupPanel() {
        final ItemListPanel group = group3 ;
        // Pushed only when the group is idle, has nothing open, and the owner has nothing pending.
        if (group != null && !group.isTransitioning() 
                && group3.getOpenCount() == 0 
                && getRootHandler().getPendingCount() == 0) {
            getRootHandler().activate(group3) ; // add the group
        }
    }

    /**
     * Create the group panel from the level's ammo plan.
     * @return the panel, or null if there is no plan
     */
    private ItemListPanel createGroup2() {
        final AbstractLevelScene level = (AbstractLevelScene)getSceneContext() ;
        final IntPairSet ammo3 = level.buildAmmoPlan(false) ;
        // A picked tutorial is shown once.
        ((LevelSetManager)getModel()).setSelection(null, 0) ;
        ItemListPanel panel ;
        
        if (ammo3 != null) {
            panel = (ItemListPanel)createChild(528, 0, ItemRef.wrap(ammo3)) ;
            
            final LevelSetManager game = (LevelSetManager)getModel() ;
            // hasTarget is only ever set for set index 0. createExtraNode passes it to the warning
            // widget.
            if (game.getCurrentSetIndex() == 0) {                
                final PairHandlers elem = level.findElementAt(20037, 0,
                        game.createRound(getSceneSession())) ;
                if (elem != null && ammo3.containsAny(elem.getPairs())) {
                    hasTarget = true ;
                }
            }
        } else {
            panel = null ;
        }
        
        return panel ;
    }    

    @Override
    public void apply(ApplyTarget sender, int relatedId, int code) {
        super.apply(sender, relatedId, code) ;
        final SceneEntity tower = (TowerBase)getModelScene() ;
        if (sender == tower) {
            switch (code) {
            // Code 104 from the tower: if the unit is released, return without closing; otherwise
            // fall through to closeMenu.
            case 104:                
                resetInput() ;
                if (tryAction()) {
                    return ;
                }                
                break ;
            default:
                return ;
            }
        } else if (sender == tower.getCameraView()) {
            // From the physics object, only relatedId 107 with code 103 closes the menu.
            if (relatedId != 107 || code != 103) {
                return ;
            }
        } else {
            final SceneNode extra = getParentGroup() ;
            if (extra != null && sender == extra.childAt(4)) {
                switch (code) {
                case 101:
                    // A click on slot 4 with a delay starts the countdown; without a delay it acts
                    // now. Neither closes the menu.
                    if (delay > 0) {
                        resetDelay() ;
                    } else {
                        tryAction() ;
                    }
                    break ;
                }                
            }
            return ;
        }
        
        closeMenu() ;
    }

    /**
     * @return true if the launcher has launched ammo and is not locked: a level that fails
     * after its shots may be held for the lifeline offer.
     */
    @Override
    public boolean canPause() {
        final TowerBase tower = (TowerBase)getModelScene() ;
        final int launched = tower.getFirstLauncher().getLaunchCount() ;
        return (launched != 0) && !tower.isLaunchLocked() ;
    }
    
    @Override
    public boolean canRestart() {        
        return pendingChild != null && !pendingChild.isIdle() ;
    }
    
    @Override
    public boolean handleKey(int key) {
        final TowerBase tower = (TowerBase)getModelScene() ;
        
        if (pendingChild != null && pendingChild.shouldShowOverlay()
                && pendingChild.isIdle()
                && tower.getCounter(0) > 0) {
            getRootHandler().activate(pendingChild) ;
            return true ;
        } else {    
            return false ;
        }
    }   

    @Override
    protected void onStateChanged(int delta) {
        super.onStateChanged(delta) ;
        
        if (delta > 0) {
            openGroupPanel() ;
        }
        
        int left = delayRemaining ;
        // Subtracts only while time is left, so the action fires once as zero is crossed. For
        // example, 100 left with a delta of 150 gives -50, which is reset to 0 and then acts.
        if (left > 0 && (delayRemaining -= delta) <= 0) {
            delayRemaining = 0 ;
            // execute action
            tryAction() ;            
        }        

        // update the slide-in amount based on the unit state
        if (getDialog().getBoundsNode() != null) {
            final TowerBase tower = (TowerBase)getModelScene() ;
            final int state3 = tower.getFrontSlotsSprite().getMode() ;
            // A delta of 33 ms gives a step of about 0.1, so a full fade takes about ten frames.
            final float d = (float)delta / frameDuration ;
            
            // Fades in only in states 100, 105 or 106 with the launcher not busy; any other case
            // fades out.
            if ((state3 == 100
                || state3 == 105
                || state3 == 106)
                && !tower.getFirstLauncher().isBusy()) {
                if (fade < 1) {
                    fade = Math.min(fade + d, 1) ;
                }
            } else {
                if (fade > 0) {
                    fade = Math.max(fade - d, 0) ;
                }
            }
            markNeedsUpdate() ;
        }
    }

    protected PlayfieldController getDialog() {
        return (PlayfieldController)getParentGroup().childAt(4) ;
    }
    
    final protected SceneNode getIcon() {
        // Slot 2 is the MarginLayout, not the icon at slot 5; drawBubble casts it that way.
        return getParentGroup().childAt(2) ;
    }
    
    final protected int getDelay() {
        return delay ;
    }
    
    final protected int getDelayRemaining() {
        return delayRemaining ;
    }

    /**
     * Calculate direction vector to fling in the direction of the target.
     * Subclasses override this.
     * @param aux
     * @return false if no target is available for the launcher.
     */
    protected boolean checkTarget(VecF3D aux) {
        return false ;
    }
    
    /**
     * Drop a click still counting down, so only the action taken now runs.
     */
    protected void resetInput() {
        delayRemaining = 0 ;
    }

    /**
     * Restart the delay countdown.
     */
    protected void resetDelay() {
        delayRemaining = getDelay() ;
    }
        
    /**
     * Try to release the unit toward the target given by checkTarget.
     * @return true if the unit was released.
     */
    protected boolean tryAction() {        
        final Shot entity = ((TowerBase)getModelScene()).getFrontSlotsSprite() ;
        boolean fired = false ;

        final int state1 = entity.getMode() ;
        // A unit in state 107 is never released.
        if (state1 != 107) {
            // Every VecF3D.getTemp() here is matched by one VecF3D.popTemp(), even when checkTarget returns
            // false; keep them paired.
            final VecF3D aux = VecF3D.getTemp() ;
            if (checkTarget(aux)) {
                fired = entity.releaseAt(aux) ;
            }
            VecF3D.popTemp() ;
        }
        
        return fired ;
    }

    @Override
    protected SceneNode createExtraNode() {
        final TowerBase tower = (TowerBase)getModelScene() ;               
        final AbstractLevelScene level = (AbstractLevelScene)getSceneContext() ;
        final SceneNode bubble = level.createGroup(6) ;
        
        // the layout manager helps arrange the bubble children
        final MarginLayout layout = (MarginLayout)level.newObject(26) ;
        layout.assign(1, false) ;
        // The margin grows with the UI scale: 15 at scale 1, 30 at scale 2.
        layout.setSymmetricMargin(15 * level.getUiScale(), 0) ;
        
        final SceneNode icon = level.createGroup(16, true) ;
        // Bubble slots: 2 layout, 3 prompt, 4 warning dialog, 5 icon.
        bubble.setChildAt(5, icon) ;        
        
        // set menu margins        
        bubble.setChildAt(2, layout) ;
        
        final DownloadPanel prompt = (DownloadPanel)level.newObject(593) ;
        prompt.setTarget(tower) ;
        prompt.reset() ;
        bubble.setChildAt(3, prompt) ;
                
        final PlayfieldController warn = (PlayfieldController)level.newObject(603) ;
        warn.bindLevel(tower, prompt, icon, hasTarget) ;
        warn.addComponent(this) ;
        warn.setLayoutFlags(style) ;
        warn.reset() ;
        bubble.setChildAt(4, warn) ;
        
        if (tower.isActive5()) {         
            LayoutUtils.layoutChildren(this, -1, null, 1, null) ;
            LayoutUtils.layoutAll(this) ;
        } 
        
        // register with the dialog stack and the unit
        getRootHandler().addListener(this) ;
        tower.getFrontSlotsSprite().addComponent(this) ;
        
        return bubble ;
    }        

    /**
     * Position the child panel, offset by (w, h).
     * @param coords the current bounds
     * @param w x offset
     * @param h y offset
     * @param child the panel to place
     */
    protected void drawBubble(BoundingBox coords, float w, float h,
            SceneNode child) {

        final BoundingBox childArea = child.getBoundsNode() ;        
        // The head is the icon group in bubble slot 5; the dialog is set beside it.
        final SceneNode head = getParentGroup().childAt(5) ;
        final BoundingBox headArea = (head == null) ? null : head.getBoundsNode() ;
        
        final Transform ct = child.getTransformSynced() ;
        final VecF3D aux = VecF3D.getTemp() ;
        aux.z = 0 ;

        if (style == 9 && headArea != null) {
            /*
             * Align the head node's (maxX, minY) corner with the child's
             * (minX, minY) corner.
             */
            final Transform it = ct.obtainScratch(1) ;
            
            final VecF3D aux2 = VecF3D.getTemp() ;
            
            // Maps the head's (maxX, minY) corner into this widget's space through transform child
            // 1.
            head.computeTransformTo(this, it) ;
            aux2.set(headArea.maxX, headArea.minY, 0) ;
            it.transformVector(aux2, 1) ;
            
            aux.x = aux2.x - childArea.minX ;
            aux.y = aux2.y - childArea.minY ;
            
            VecF3D.popTemp() ;
            ct.releaseScratch(1) ;
        } else {
            final BoundingBox innerArea = ((MarginLayout)getIcon()).getBoundsNode() ;        
            LayoutUtils.computeOffset(innerArea, childArea, 0, 0, style, aux) ;
        }

        // Re-use the first y value computed.
        if (savedY == Float.NEGATIVE_INFINITY) {
            savedY = aux.y ;
        } else {
            aux.y = savedY ;
        }
        
        // affect open/close movement
        aux.x += w ;
        aux.y += h ;

        // place the bubble thru modification of the menu panel transform        
        ct.setTranslationVec(aux) ;
        VecF3D.popTemp() ;
    }

    @Override
    public void onMessage(GameScene state) {
        /*
         * When the given scene is on top of the dialog stack, show the group
         * again (not the first time).
         */
        // The group's own push reaches the listeners too; it is not the scene coming back on top.
        if (state == getRootHandler().getTopLayer() && state != group3) {
            // Skips the first time the scene reaches the top; every later time releases the group.
            if (updateCount > 0) {
                openGroupPanel() ;
            }
            ++ updateCount ;
        }
    }

    /**
     * Close the dialog and resume play
     */
    protected void closeMenu() {        
        // Close me
        getDialog().refreshState() ;
    }
    
    @Override
    protected void finishExit() {
        getRootHandler().removeListener(this) ;
        
        final TowerBase tower = (TowerBase)getModelScene() ;
        tower.getFrontSlotsSprite().removeComponent(this) ;
        super.finishExit() ;
    }    

    public void setStyle(int style_) {
        this.style = style_ ;
    }

    final protected void setOffsetX(float val) {
        this.offsetX = val ;
    }

    final protected void setOffsetY(float val) {
        this.offsetY = val ;
    }

    @Override
    protected void onBeforeOpen() {
        super.onBeforeOpen() ;
    }

    final protected void setDelay(int delay_) {
        this.delay = delay_ ;
    }

    @Override
    protected void onBoundsChanged(BoundingBox area) {
        final SceneNode panel = getParentGroup() ;
        final SceneNode child = getDialog() ;
        // Example: a dialog 50 high gives 60. Style 9 makes both x and y -60, and fade 0.5 halves
        // them to -30.
        final float h = child.getBoundsNode().getSizeY() * 1.2F ; // hidden amount
        float y = ((style & 8) == 0) ? h: -h ;
        float x = ((style & 1) == 0) ? h: -h ;

        // fade 0 leaves the full hidden offset; fade 1 moves it to 0.
        x = MathUtil.lerp(x, 0, fade) ;
        y = MathUtil.lerp(y, 0, fade) ;
        
        setOffsetX(x) ;
        setOffsetY(y) ;
        
        // After the bubble, slot 3 (the prompt) moves to (maxX - edgeGapX, minY + edgeGapY) of
        // area.
        drawBubble(area, x, y, child) ;
        
        // reposition the group panel
        panel.childAt(3).getTransformSynced().setTranslation(area.maxX
                - edgeGapX, area.minY + edgeGapY, 0) ;
    }
}
