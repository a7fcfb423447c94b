package ads.auction;

import app.scene.MenuScreen;
import app.scene.SceneBase;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.Transform;
import ads.item.TextLabel;
import ads.loader.ItemData;
import ads.loader.UiScene;

/**
 * A widget with an embedded counter label.
 */
public class CounterWidget extends SceneBase {
    /**
     * Shared by every CounterWidget; each refresh clears it and refills it with the count.
     */
    private static final StringBuffer textBuffer = new StringBuffer(4) ;
    
    private int count ;
    private boolean active ;
    private float hoverScale ;
    
    /**
     * Create a new CounterWidget object.
     */
    public CounterWidget(MenuScreen menu, int entityId, int extraId,
            ItemData desc) {        
        super(menu, entityId, extraId, desc) ; 
    }
    
    private TextLabel getLabel() {
        // Slot 3 holds the label that buildChildPanel places. It is null when the panel was built
        // without one, as createNode does.
        return (TextLabel)getRootNode().childAt(3) ;
    }

    // only counts above this limit show the label and icon; 0 turns the check off
    private static int levelLimit ;
    
    static public void setLimit(int val) {
        levelLimit = val ;
    }
    
    // refresh the number
    private void refreshLabel() {     
        final TextLabel label = getLabel() ;
        final StringBuffer str = textBuffer ;
        // Clearing first stops the new digits from being appended to the previous number.
        str.setLength(0) ;
        label.setText(str.append(count)) ;
        
        final int lim = levelLimit ;
        // A limit of 0 skips the check, so the label is never toggled.
        if (lim != 0) {
            // Each branch acts only when flag 1024 differs from the wanted state. Repeated
            // refreshes on the same side of the limit therefore change nothing, and the recursive
            // flags are set only once, when the count crosses above the limit.
            if (count <= lim) {
                // hide the count
                if (label.containsAny(1024)) {
                    label.setEnabled(false) ;
                    // Slot 2 is the icon slot from buildChildPanel.
                    final SceneNode icon = getRootNode().childAt(2) ;
                    if (icon != null) {
                        icon.setEnabled(false) ;
                    }
                }
            } else {
                if (!label.containsAny(1024)) {
                    label.setEnabled(true) ;
                    final SceneNode icon = getRootNode().childAt(2) ;
                    if (icon != null) {
                        icon.setEnabled(true) ;
                    }
                    
                    SceneNodes.setFlagsRecursive(this, 0, 524288) ;
                }
            }
        }
    }

    public void increment() {        
        ++ count ;
        // Without a label the count still changes, but nothing is shown.
        if (getLabel() != null) {
            refreshLabel() ;
        }        
    }
    
    /**
     * Build a panel holding an optional head node, a body, and an optional
     * icon and label placed at (x, y).
     * @param head
     * @param icon
     * @param label
     * @param x
     * @param y
     * @return the panel
     */
    public SceneNode buildChildPanel(SceneNode head, SceneNode icon, TextLabel label,
            float x, float y) {
        final UiScene ui = getScene() ;
        // Slots: 0 head, 1 body, 2 icon, 3 label.
        final SceneNode layout = ui.createGroup(4) ;
        layout.setAt(2, 1408) ;

        if (head != null) { 
            layout.setChildAt(0, head) ;        
        }
        
        if (label != null) {
            // The icon is placed only together with a label.
            if (icon != null) {
                icon.getTransformSynced().setTranslation(x, y, 0) ;
                layout.setChildAt(2, icon) ;
            }

            // add label
            label.getTransformSynced().setTranslation(x, y, 0) ;
            layout.setChildAt(3, label) ;
        }          
        
        // main body
        layout.setChildAt(1, ui.createGroup()) ;
        return layout ;
    }

    public float getOffset() {
        final SceneNode root = getRootNode() ;
        final SceneNode head = root.childAt(0) ;
        final SceneNode target = root.childAt(1) ;
        if (head == null || target == null) {
            return 0 ;
        } else {
            // Returns how far the head's left edge lies right of the body's. Head minX 12 and body
            // minX 4 give 8; head minX 2 gives 0, because negative values are clamped.
            final float diff = head.getBoundsNode().minX - target.getBoundsNode().minX ;
            return (diff > 0) ? diff: 0 ;
        }
    }

    final public int getCount2() {
        return count ;
    }
    
    final public SceneNode getTargetChild() {
        return getRootNode().childAt(1).childAt(0) ;
    }
        
    final public boolean isActive4() {
        return active ;
    }
    
    public int decrement() {
        // Not clamped, so the count can go below zero.
        final int newCount = --count ;
        if (getLabel() != null) {
            refreshLabel() ;
        }
        return newCount ;
    }
    
    public void setActive(boolean isActive, boolean instant) {
        if (isActive != active) {
            active = isActive ;
            // The scale changes by this step on every onStateChanged call, whatever the delta.
            // Going from 1 to 1.3 takes 20 calls.
            hoverScale = (active ? 0.014999998F : -0.014999998F) ;
            if (instant) {
                final Transform t = getTransformSynced() ;
                final float target = active ? 1.3F : 1 ;
                t.setScale3(target, target, t.getScaleAxis(2)) ;
            }
        }
    }
        
    public void attachChild(SceneNode child) {
        // attach at child 1
        final SceneNode body = getRootNode().childAt(1) ;
        body.setChildAt(0, child) ;
        // The first attached child raises the count from 0 to 1.
        if (count == 0) {
            increment() ;
        }
    }
    
    @Override
    protected void onStateChanged(int delta) {
        super.onStateChanged(delta) ;
        final Transform t = getLocalTransform() ;
        float s = t.getScaleAxis(0) ;
        if (hoverScale != 0) {
            s += hoverScale ;
            
            // hoverScale is zeroed only on reaching 1. At 1.3 it stays set, so every call
            // reapplies the clamp and marks the parent again.
            if (s >= 1.3F) {
                s = 1.3F ;
            } else if (s <= 1) {
                s = 1 ;
                hoverScale = 0 ;
            }
            getTransformSynced().setScale3(s, s, t.getScaleAxis(2)) ;
            // The parent is marked because this widget's scale changed.
            this.getParent().markNeedsUpdate() ;
        }        
    }

    @Override
    public SceneNode createNode() {
        return buildChildPanel(null, null, null, 0, 0) ;
    } 

    /**
     * Installs content, usually the panel createNode builds, as the root node (slot 0) whose
     * slots the label, icon and body accessors read.
     */
    public void refreshDisplay(SceneNode content) {
        setRootChild(content) ;
    }
}
