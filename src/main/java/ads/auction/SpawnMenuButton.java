/*
 * Extends MenuButton with a 3000 ms delay, so a dialog click (code 101) with a positive delay
 * restarts the countdown through resetDelay instead of firing at once. MenuButton's onStateChanged
 * then calls tryAction when the countdown reaches zero. resetDelay fills an effect label from the
 * current ammo's card description and scales it to the icon. It then sends a number of particles
 * across the icon that depends on the ammo's filter index, and moves the tower's path walker.
 * While the countdown runs, onStateChanged pops the label in over the first sixth of the delay and
 * then wobbles it. createExtraNode must run first, because it creates the label and emitter that
 * the other methods use.
 */
package ads.auction;

import app.effects.BaseRingEntity;
import app.effects.FlockAgent;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.scene5.SceneNode;
import app.transform.Transform;
import ads.item.TextLabel;
import ads.loader.ItemRef;
import game.cards.AbstractCardIndex;
import game.launcher.AbstractWeapon;
import game.launcher.ScriptedLevel;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Menu button that spawns particles when its delay is reset.
 */
public class SpawnMenuButton extends MenuButton {
    private BaseRingEntity particleEmitter ;
    /**
     * Fit factor chosen in resetDelay; both the label's animated scale and the particle spread are
     * multiplied by it.
     */
    private float scale = 1 ;
    private boolean finished ;
    private TextLabel effectLabel ;
 
    public SpawnMenuButton(AbstractLevelScene menu, int x, int y,
            ItemRef ref) {
        super(menu, x, y, ref) ;
        setDelay(3000) ;
    }

    /**
     * Map a priority within the card index range to a particle count
     * between 1 and 4.
     * 
     * @param pri
     * @return count
     */
    private int computeParticleCount(int pri) {
        final AbstractCardIndex cards = ScriptedLevel.getSecondaryCache() ;
        final int min = cards.getOffset() ;
        final int max = cards.getSpan() ;
        // Normalises pri over the index range; with offset 0, span 6 and pri 3, value is 0.5, the
        // lerp gives 2.5 and rounding half away from zero yields 3.
        final float value = (float)(pri - min) / (max - min) ;
        return (int)MathUtil.roundHalfAway(MathUtil.lerp(1, 4, value)) ;
    }

    /**
     * Spawn particles spread across the icon.
     */
    private void spawnParticles() {
        final AbstractWeapon launcher = (AbstractWeapon)getModelScene() ;
        final AbstractLevelScene level = (AbstractLevelScene)getSceneContext() ;
        final SceneNode anchor5 = getIcon() ;
        final BoundingBox bounds = anchor5.getBoundsNode() ;
        final VecF3D dest = VecF3D.getTemp() ;
        
        final int val = launcher.getCurrentAmmo().getFilter().getIndex() ;
        final int particleCount = computeParticleCount(val) ;
        
        // determine particle path upon layout
        final float rawSpan = effectLabel.getBoundsNode().getSizeX() * scale ;
        // For a span of 100 and 3 particles, spacing is 100 - 50 = 50, so the loop below places
        // them at -25, 0 and 25 around the icon centre.
        final float spacing = rawSpan - rawSpan / (particleCount + 1) * 2.0F ;
        final float ybase = 0 ;

        for (int iter = 0 ; iter < particleCount ; ++ iter) {
            final float x ;
            if (particleCount > 1) {
                // The particles are spread evenly from -spacing/2 to +spacing/2, first to last.
                x = iter * spacing / (particleCount - 1) - spacing / 2 + ybase ;
            } else {
                // only 1 particle, so put at center
                x = ybase ;
            }
            
            // One temporary vector is reused for every destination and released once after the
            // loop.
            dest.set(bounds.getCenterX() + x, bounds.getCenterY(), 0) ;
            final float speed = 10 * launcher.getSize() ;
            level.moveSprite(particleEmitter, dest, speed, 2) ;
        }

        VecF3D.popTemp() ;
    }

    @Override
    protected void onStateChanged(int delta) {
        super.onStateChanged(delta) ;
        
        // The animation runs only while the label is attached, which resetDelay does.
        if (effectLabel.getParent() != null) {
            final int delay = getDelayRemaining() ;
            if (delay > 0) {
                final int max = getDelay() ;
                // With a delay of 3000, max / 6 is 500 (integer division), so 250 ms into the
                // countdown t2 is 0.5; tzp reaches 1 after 500 ms.
                final float t2 = (float)(max - delay) / (max / 6) ;

                // compute spline scale factors
                float tzp = Math.min(t2, 1) ;
                float ez = MathUtil.piecewiseLerp(0, 1, 1.3F, 0.45F, tzp) ;
                // The scale is floored at 0.001 so the label's scale never reaches zero.
                float ezp = Math.max(ez, 0.001F) ;

                final Transform trans = effectLabel.getTransformSynced() ;
                trans.setScaleXY(ezp * scale) ;

                if (tzp == 1.0F) {
                    if (!finished) {
                        finished = true ;
                    }
                    
                    // position within the current 500 ms cycle
                    float inp = (float)(getElapsed() % 500) / 500 ;
                    
                    // The sine of a full turn times π/2/40 gives a rocking angle of at most about
                    // 0.039 radians, repeating every 500 ms.
                    float t4 = MathUtil.wrapValue(inp, 0, 1) ;
                    
                    // small sinusoidal rotation, in radians
                    trans.setVector4((float)Math.sin(t4 * 6.2831855F) * 1.5707964F
                            / 40.0F, 0, 0, 1) ;
                }
            }
        }
        
    }
    
    @Override
    protected boolean checkTarget(VecF3D aux) {
        final AbstractWeapon tower = (AbstractWeapon)getModelScene() ;
        if (tower.hasAmmo()) {
            // only when the body is not empty
            final FlockAgent ammo = tower.getCurrentAmmo() ;
            // A target is offered only when ammo is present and its body has a used count above
            // zero; only then does tryAction get a direction to release toward.
            if (ammo.getBody().getUsedCount() > 0) {
                ammo.addSteeringTo(aux) ;
                return true ;
            }
        }
        return false ;
    }

    @Override
    protected void resetDelay() {
        super.resetDelay() ;
        
        final AbstractLevelScene level = (AbstractLevelScene)getSceneContext() ;
        final SceneNode anchor2 = getIcon() ;
        final BoundingBox iconBox = anchor2.getBoundsNode() ;
        final AbstractWeapon tower = (AbstractWeapon)getModelScene() ;
        final FlockAgent ammo = tower.getCurrentAmmo() ;

        final AbstractCardIndex cards = ScriptedLevel.getSecondaryCache() ;
        final FormatPart part = cards.describeResult(level.getStringTable(),
                ammo.getFilter(), 2) ;
        // The label text is taken from the card index's description of the current ammo filter.
        effectLabel.setPart(part) ;
        
        // determine exact location of label
        effectLabel.getTransformSynced().setTranslation(iconBox.getCenterX(),
                iconBox.getCenterY(), 0) ;
        effectLabel.reset() ;
        // The bounds are read after reset, and the fit limits below are measured against them.
        final BoundingBox textArea = effectLabel.getBoundsNode() ;

        // from anchor width, compute limits to label width
        final float fitLowerLimit = 0.1F * iconBox.getSizeX() ;
        final float fitUpperLimit = 0.75F * iconBox.getSizeX() ;
        
        this.scale = 1 ;
        // With an icon 200 wide, the limits are 20 and 150: text 300 wide gets a scale of 0.5,
        // text 10 wide gets 2, and anything between keeps 1.
        if (textArea.getSizeX() < fitLowerLimit) {
            // raise to 10% of icon width
            this.scale = fitLowerLimit / textArea.getSizeX() ;
        } else if (textArea.getSizeX() > fitUpperLimit) {
            // fit within 75% of icon width
            this.scale = fitUpperLimit / textArea.getSizeX() ;
        }
        
        // Attaching the label under the icon enables the animation in onStateChanged, and the
        // particles then start from the icon's bounds.
        anchor2.addChild2(effectLabel) ;
        spawnParticles() ;
        
        // Target 23 is chosen when the ammo filter is the last key in the card index, and 24
        // otherwise.
        tower.getPathWalker().moveToEntity((ammo.getFilter().getIndex() == cards.getKeys().length - 1)
                ? 23
                : 24) ;
    }
    
    @Override
    protected SceneNode createExtraNode() {
        final SceneNode root = super.createExtraNode() ;
        
        final AbstractLevelScene level = (AbstractLevelScene)getSceneContext() ;
        effectLabel = level.getText() ;
        effectLabel.attach(level.getEntry(0)) ;
                
        particleEmitter = level.createSprite(20012, 0) ;
        // Sized for the count computed at the top of the range, which is 4, the largest count
        // computeParticleCount returns.
        particleEmitter.resizeFor(2,
                computeParticleCount(ScriptedLevel.getSecondaryCache()
                .getSpan())) ;
                        
        // add to bubble icon layout manager so that it moves around
        root.childAt(5).addChild2(particleEmitter) ;
        
        return root ;
    }
    

}
