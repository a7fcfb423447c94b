/*
 * A scene node that runs a per-tick update in onIntValue: it accumulates elapsed time, evaluates
 * and propagates the scene with its camera, steps an optional physics collider, and refreshes
 * layer transforms through a MatrixStack created at construction. It keeps child objects without
 * duplicates and counts the AbstractSceneEditor ones, which hasTrackedItems reports. setSuspended
 * stores a flag and runs one update at once, sending it to onSuspendedUpdate instead of the normal
 * step. handleDrag turns pointer movement into a world-space offset through the camera view.
 */
package app.scene5;

import ads.collections.PairArrayFactory;
import ads.item.IndexedRaster;
import ads.item.ImageLoader;
import ads.item.RasterImage;
import ads.util.ObjectBlockList;
import app.element.CameraView;
import app.element.PerspectiveCamera;
import app.geom3d.Ray3D;
import app.gesture.PointerNode;
import app.input.Pointer;
import app.layout.AbstractWidget;
import app.layout.ImageLayer;
import app.physics.joint.PhysicsWorld;
import app.transform.MatrixStack;
import app.ui.AbstractSceneEditor;
import com.nornetor.jmes.math.vec.VecF3D;
import log.Log;
import strutil.TextUtils;

public class SceneEntity extends SceneNode {

    /**
     * Passed to propagateUpdate on updates and read by handleDrag through getCameraView; null
     * until set.
     */
    private PerspectiveCamera sceneCamera;
    /**
     * Owned physics world; setCollider destroys the previous one when it is replaced or released.
     */
    protected PhysicsWorld collider;
    /**
     * Sum of update deltas, advanced only while there are no children, and passed to evaluate as
     * an int.
     */
    private long elapsedMillis;
    /**
     * Count of AbstractSceneEditor objects in children4, kept in step by addChild and removeChild.
     */
    private int quadCount;
    private boolean suspended;
    /**
     * Counts onIntValue calls, so the collider is never stepped on the first one.
     */
    private int tickCount;
    private ObjectBlockList children4 = new ObjectBlockList( 4, 8, new PairArrayFactory() );
    private final float[] touchPoint = new float[ 2 ];
    private final MatrixStack buffer;

    public SceneEntity( SceneLayerBase ownerStage ) {
        this( ownerStage, 11, 0 );
    }

    public SceneEntity( SceneLayerBase ownerStage, int layer, int userId ) {
        super( ownerStage, layer, userId );
        // Bit 1 in slot 3 lets onIntValue step the collider, and 0x18000 in slot 2 makes
        // refreshLayer update transforms.
        setAt( 3, 1 );
        setAt( 2, 0x18000 );
        setAppearance( SceneNode.createAppearance() );
        buffer = createBuffer();
    }

    public SceneEntity( SceneEntity bases ) {
        super( bases );
        // Of this class's fields only elapsedMillis is copied; the buffer is newly created, not
        // shared.
        elapsedMillis = bases.elapsedMillis;
        buffer = createBuffer();
    }

    protected void applyLayerFlags( int layerIndex ) {
        setAt( 2, 0x100 );
        // The group must be a PointerNode, or this cast throws.
        PointerNode nodeGroup = (PointerNode)getOrCreateGroup();
        nodeGroup.setState( getLayerIndex() );
        nodeGroup.setDefaultFlags( layerIndex );
        // The mode is reset only when the low four bits are non-zero: 0x12 resets it, 0x10 does
        // not.
        if( (layerIndex & 0xf) != 0 ) {
            nodeGroup.resetMode();
        }
    }

    public final boolean isActivated() {
        return containsAnyAt( 3, 2 );
    }

    public boolean isPersistent() {
        return true;
    }

    public final boolean hasTrackedItems() {
        return quadCount > 0;
    }

    public final boolean hasChildren() {
        return children4.size() > 0;
    }

    public void setSuspended( int delta, boolean suspend ) {
        // The update runs after the flag is stored, so it already follows the new state.
        suspended = suspend;
        onIntValue( delta );
    }

    /**
     * The state last passed to setSuspended; while it holds, updates go to onSuspendedUpdate.
     */
    public final boolean isSuspended() {
        return suspended;
    }

    protected void onSuspendedUpdate( int pass ) {}

    public void removeChild( Object base ) {
        int index = children4.indexOf( base );
        if( index != -1 ) {
            children4.removeAt2( index );
            if( base instanceof AbstractSceneEditor ) {
                quadCount--;
            }
        }
    }

    public void resetState() {
        PointerNode group = getOwnerScene();
        // Pointers are reset only for a PointerNode group; the mode is cleared either way, which
        // stops the extra passes in onIntValue.
        if( group != null ) {
            group.resetPointers();
        }
        setMode( 0 );
    }

    public void save() {
        Log.unimplemented( "SentityWorld", "save" );
    }

    public void setSceneCamera( PerspectiveCamera camera ) {
        this.sceneCamera = camera;
    }

    protected void setCollider( PhysicsWorld newCollider ) {
        PhysicsWorld current = this.collider;
        // Passing the current world again does nothing; a different one, or null, destroys the
        // current world first.
        if( newCollider != current ) {
            if( current != null ) {
                current.destroy();
            }
            this.collider = newCollider;
        }
    }

    @Override
    protected int initialSize() {
        return 4;
    }

    public void onAttachView( Ray3D ray ) {}

    public final void refreshLayers() {
        refreshLayer( this );
    }

    public final void refreshLayer( app.scene5.SceneNode bases ) {
        // Only when a 0x18000 bit is set in slot 2; the 0x8000 bit alone decides the second
        // argument.
        if( bases.containsAnyAt( 2, 0x18000 ) ) {
            // Resetting first makes each refresh start from an empty stack.
            buffer.reset();
            bases.updateTransforms( buffer, bases.containsAnyAt( 2, 0x8000 ) );
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The collider is destroyed after the node's own teardown, then the context's pool is
        // released.
        if( collider != null ) {
            setCollider( null );
        }
        getGameContext().releasePool();
    }

    public final AbstractWidget getBody2() {
        return getGameContext().getWidget();
    }

    @Override
    public app.gesture.SceneNode getOrCreateGroup() {
        return ensureGroupFor( 1 );
    }

    public void addChild( Object base ) {
        if( !children4.contains( base ) ) {
            children4.add( base );
            if( base instanceof AbstractSceneEditor ) {
                quadCount++;
            }
        }
    }

    public RasterImage createLayerRaster( ImageLayer layer ) {
        SceneLayerBase stage = getGameContext();
        // The render host must be an ImageLoader; the raster is sized to the layer and handed to
        // it before being returned.
        IndexedRaster raster = ((ImageLoader)stage.getRenderHost()).newFrameSet( 0 );
        raster.setPixels( 0, layer.getWidth(), layer.getHeight(), null );
        layer.setResources( stage.getWidget(), this, raster );
        return raster;
    }

    protected MatrixStack createBuffer() {
        return getGameContext().createMatrixStack( 16 );
    }

    public final CameraView getCameraView() {
        PerspectiveCamera camera = getSceneCamera();
        return (camera != null) ? CameraView.findFromCamera( camera ) : null;
    }

    public final PerspectiveCamera getSceneCamera() {
        return sceneCamera;
    }

    public final int countChildrenIn( app.gesture.SceneNode group, ObjectBlockList nodes ) {
        ObjectBlockList children = group.getActiveChildren();
        // With no target list only the active child count is returned; otherwise the wrapped nodes
        // are gathered into nodes.
        if( nodes == null ) {
            return children.size();
        } else {
            return app.gesture.SceneNode.gatherWrappedNodes( children, nodes );
        }
    }

    protected int getLayerIndex() {
        return 1;
    }

    public void collectEntries( int kind, ObjectBlockList entries ) {}

    public final String[] getNames( int kind, int order ) {
        ObjectBlockList vector = new ObjectBlockList( 16, 32 );
        // Subclasses supply entries here, since the base collectEntries adds nothing; order 1
        // reverses them, any other value keeps their order.
        collectEntries( kind, vector );
        if( order == 1 ) {
            vector.reverse();
        }
        String[] array = TextUtils.toArray( vector );
        return array;
    }

    public final PointerNode getOwnerScene() {
        app.gesture.SceneNode docNode = group;
        return docNode instanceof PointerNode ? (PointerNode)docNode : null;
    }

    public final PhysicsWorld getCollider() {
        return collider;
    }

    /**
     * Needs a camera set through setSceneCamera, since getCameraView returns null without one.
     * Returns false and leaves result untouched while the pointer has not moved yet.
     */
    public boolean handleDrag( Pointer pointer, SceneNode node, VecF3D transform, VecF3D result ) {
        if( pointer.fillDelta( touchPoint ) ) {
            // touchPoint holds the movement delta, converted to screen units in place.
            pointer.toScreen( touchPoint );
            float x = touchPoint[ 0 ];
            float y = touchPoint[ 1 ];
            CameraView camera = getCameraView();
            PerspectiveCamera perspective = camera.getCamera();
            // The node's distance subtracted from the view's depth offset gives the depth for both
            // conversions below.
            float distance = camera.getDepthOffset() - camera.computeDistanceTo( node );
            float offset = perspective.toWorldY( x, distance );
            // Screen x feeds toWorldY and screen y feeds toWorldX, an enabled pointer negates the
            // latter, and transformOffset takes the toWorldY result first.
            float scaleX = perspective.toWorldX( y, distance );
            float translateX = pointer.isEnabled() ? -scaleX : scaleX;
            float translateY = offset;
            float translateZ = 0.0f;
            camera.transformOffset( translateY, translateX, translateZ, result, 0, true );
            if( transform != null ) {
                pointer.applyTransform( transform );
                camera.onTargetChanged( transform );
            }
            return true;
        } else {
            return false;
        }
    }

    public final long getElapsedMillis() {
        return elapsedMillis;
    }

    @Override
    public void onIntValue( int delta ) {
        // An entity with children keeps its elapsed time frozen.
        if( !hasChildren() ) {
            elapsedMillis += delta;
        }
        // While the mode is non-zero the scene is evaluated at the accumulated time, propagated
        // and its layers refreshed before the step.
        if( getMode() != 0 ) {
            updateVisibility();
            evaluate( (int)elapsedMillis );
            propagateUpdate( sceneCamera );
            reset();
            refreshLayers();
        }
        // A suspended entity runs only onSuspendedUpdate, skipping the collider and the parent
        // update.
        if( suspended ) {
            onSuspendedUpdate( delta );
        } else if( !hasChildren() ) {
            // Skips the first update and needs bit 1 in slot 3, which the main constructor sets.
            if( collider != null && tickCount > 0 ) {
                if( containsAnyAt( 3, 1 ) ) {
                    collider.onIntValue( delta );
                }
            }
            super.onIntValue( delta );
        }
        // The propagate, reset and refresh passes are repeated after the step.
        if( getMode() != 0 ) {
            propagateUpdate( sceneCamera );
            reset();
            refreshLayers();
        }
        // Incremented on every call, suspended or not.
        tickCount++;
    }

    protected void initialize2() {
        // Evaluates at time zero rather than the accumulated time.
        SceneNodes.setFlagsRecursive( this, 0, 256 );
        updateVisibility();
        evaluate( 0 );
    }
}
