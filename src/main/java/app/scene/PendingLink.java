/*
 * Sprite holding a particle emitter and a tile column and row. On an int value, while the emitter
 * has no system, it looks up the particle system at that tile in the special node of the enclosing
 * container scene's overlay layer. When found, it binds the emitter to that system and parent, and
 * swaps itself for the emitter as the parent's observer.
 */
package app.scene;

import ads.loader.GameScene;
import ads.loader.SlotHolder;
import app.scene5.BaseSprite;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import particles.ParticleEmitter;
import particles.ParticleSystem;

public class PendingLink   extends BaseSprite {
    private ParticleEmitter target;
    private final int tileX, tileY;

    /**
     * The copy shares the same emitter object with the source.
     */
    public PendingLink(PendingLink a) {
        super(a);
        this.target = a.target;
        this.tileX = a.tileX;
        this.tileY = a.tileY;
    }

    public PendingLink(ParticleEmitter target, 
            int otherColumn, int otherRow) {
        super();
        this.target = target;
        this.tileX = otherColumn;
        this.tileY = otherRow;
    }

    @Override
    public Object copy() {
        return new PendingLink(this);
    }

    @Override
    public void onIntValue(int state) {
        super.onIntValue(state);
        // Each lookup step must succeed and the parent must carry flag 1024. If any step fails,
        // nothing changes and the check runs again on the next int value.
        if (target.getSystem() == null) {
            SceneNode parent = getParent();
            if (parent != null
                    && parent.containsAny(1024)) {
                ContainerScene sceneManager
                        = (ContainerScene) GameScene
                                .findAncestorScene(parent);
                if (sceneManager != null) {
                    SlotHolder gameScene
                            = sceneManager.getOverlayLayer();
                    if (gameScene != null) {
                        SceneNode folio
                                = gameScene.getSpecial();
                        if (folio != null) {
                            ParticleSystem otherParent
                                    = (ParticleSystem) SceneNodes
                                            .findChildAt(folio,
                                            tileX,
                                            tileY);
                            if (otherParent != null) {
                                target.setSystem(otherParent);
                                target.setParent(parent);
                                // After the swap the emitter takes this link's place, and the link
                                // drops its reference to it.
                                parent.replaceObserver(this, target);
                                target = null;
                            }
                        }
                    }
                }
            }
        }
    }
}
