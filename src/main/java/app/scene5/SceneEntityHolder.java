package app.scene5;

import app.geom3d.BoundingBox;
import app.layout.AbstractWidget;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.pool.PooledItem;
import app.transform.Transform;

/**
 * Paints a wrapped SceneEntity through the renderer and forwards updates to it.
 */
public class SceneEntityHolder extends RenderedNode implements PaintCallback {

    private SceneEntity entity;
    private int frameIndex;

    public SceneEntityHolder( SceneLayerBase users, int viewId, int layoutId ) {
        super( users, viewId, layoutId );
        set( 0x200000 );
        setAt( 2, 0x104 );
    }

    @Override // also destroys the wrapped entity when flag 0x100000 is set
    protected void onDestroy() {
        super.onDestroy();
        // Without 0x100000 the entity is left alone on destroy.
        if( containsAny( 0x100000 ) ) {
            if( entity != null ) {
                this.entity.destroy();
            }
        }
    }

    @Override // forwards the update to the wrapped entity
    protected void onStateChanged( int bitmap ) {
        super.onStateChanged( bitmap );
        // Without an entity, or for one with flag 4, no update is forwarded.
        if( entity != null && !entity.containsAny( 4 ) ) {
            entity.setSuspended( bitmap, !this.containsAny( 0x200000 ) );
        }
    }

    @Override // hands the wrapped entity on to SceneNodes
    public void onEnter() {
        super.onEnter();
        if( entity != null ) {
            SceneNodes.sendMessage( entity );
        }
    }

    @Override // collapses the Z extent to the source's center
    protected BoundingBox combineBounds( BoundingBox source, BoundingBox target ) {
        target.copyFrom( source );
        // For example, source Z from 2 to 6 gives target Z 4 to 4.
        target.minZ = source.getCenterZ();
        target.maxZ = target.minZ;
        return target;
    }

    @Override // draws the renderer with the wrapped entity
    public void paint( Graphics graphics, Transform unused, int mode ) {
        AbstractWidget body = this.renderer;
        if( body != null ) {
            // frameIndex 0 marks the first paint since setEntity.
            int flags = body.flagsFor( frameIndex == 0 );
            this.renderer.draw( graphics, entity, mode, flags );
            frameIndex++;
        }
    }

    public void setEntity( SceneEntity entity ) {
        this.entity = entity;
        setRenderer( entity != null ? entity.getBody2() : null );
        // Resetting makes the next paint count as the first again.
        this.frameIndex = 0;
        if( this.entity != null ) {
            app.gesture.SceneNode attached = entity.getGroup();
            if( attached != null ) {
                getOrCreateGroup();
                this.group.setDefaultFlags( attached.getPriority() );
            } else {
                setGroup( null );
            }
            if( this.group != null ) {
                this.group.setRootNode( entity.getOwnerScene() );
            }
        } else {
            setGroup( null );
        }
    }

    @Override
    public void onEvent( PooledItem item ) {}

    @Override // passes the new bounds on to the renderer
    protected void onBoundsChanged( BoundingBox bounds ) {
        AbstractWidget body = this.renderer;
        if( body != null ) {
            int left = (int)bounds.minX;
            int top = (int)bounds.minY;
            // These receive the box's sizes, not its edges; the casts truncate toward zero.
            int right = (int)bounds.getSizeX();
            int bottom = (int)bounds.getSizeY();
            body.setBoundsRect( left, top, right, bottom );
        }
    }
}
