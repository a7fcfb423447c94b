/*
 * Builds rendering objects by numeric id on top of an ImageLoader: the public create methods call
 * newObject or newObjectOfSubtype and then configure the instance they get back. The overridden
 * createObject maps ids to concrete classes and hands any other id to the superclass. Image
 * creation and decoding are forwarded to the loader from getRenderer().getLoader(). setDelegate
 * stores the delegate as context4 and, on its first call, builds a SceneVisitor and four matrix
 * attribute groups that getBufferForFlags later picks from. Methods that read getContext3(), such
 * as createVertexArray, isEnabled and createPerspectiveCamera, need setDelegate to have run first.
 */
package app.element;

import ads.config.AppEngine;
import ads.item.ImageLoader;
import ads.item.RasterImage;
import ads.sort.ObjectFactory;
import app.geom3d.BoundingBox;
import app.layout.ChannelNode;
import app.layout.RenderDelegate;
import app.pixel.ArrayTypes;
import app.render3.BufferedSprite;
import app.render3.Box;
import app.render3.CompositeSprite;
import app.render3.FilledShape;
import app.render3.OutlineRect;
import app.render3.OutlineShape;
import app.render3.Quad;
import app.render3.QuadBuffer;
import app.render3.Sprite;
import app.scene5.SceneNode;
import app.scene7.BaseSceneNode;
import app.transform.CachedTransform;
import game.render.ShapeNode;
import scene.geom.GroupNode;
import scene.geom.SegmentShape;
import scene.geom.TexturedShape;
import scene.geom.WrapperNode;
import ads.util.ArrayOps;

public
abstract class RenderContext
    extends ImageLoader
{

    /**
     * Eight cube corners, three floats each; corner i has x from bit 2, y from bit 1 and z from
     * bit 0 of i, so corner 5 is (1, 0, 1).
     */
    private static final float[] CUBE_VERTICES =
    {
         0.0f,  0.0f,  0.0f,   0.0f,  0.0f,  1.0f,   0.0f,  1.0f,  0.0f,   0.0f,  1.0f,  1.0f,
        1.0f,  0.0f,  0.0f,   1.0f,  0.0f,  1.0f,   1.0f,  1.0f,  0.0f,   1.0f,  1.0f,  1.0f
    };

    /**
     * Twelve index pairs into CUBE_VERTICES: the four edges of the x = 0 face, the four of the x =
     * 1 face, then the four edges joining them (0-4, 1-5, 2-6, 3-7).
     */
    private static final short[] CUBE_EDGES =
    {
        0,  1,  1,  3,  3,  2,  2,  0,  4,  5,  5,  7,  7,  6,  6,  4,  0,  4,  1,  5,  2,  6,  3,  7
    };

    /**
     * Holds the delegate cast to AbstractRenderer, assigned on every setDelegate call; package
     * visibility lets VertexArray.getContext read it directly from its owner.
     */
    AbstractRenderer context4;

    /**
     * Stays null until the first setDelegate, so addListener called earlier throws
     * NullPointerException.
     */
    private SceneVisitor batch;
    /**
     * Built in setDelegate with flags 8, 0, 9 and 1 in that order; getBufferForFlags maps flag
     * bits onto these four.
     */
    private AbstractGroup normalBuffer;
    private AbstractGroup identityBuffer;
    private AbstractGroup invertedBuffer;
    private AbstractGroup alternateBuffer;

    public
    RenderContext( final AppEngine e )
    {
        super( e );
    }

    public
    IndexArray createNamedBuffer( final Object data,
                                  final String name )
    {
        // One component per element, so the vertex count equals the data length; flags 4 make
        // createVertexArray use id 422. The cast requires the created object to be an IndexArray.
        return (IndexArray) createArrayFromData( 4, data, 1, name );
    }

    public
    OutlineRect createRange( final int start, final int count )
    {
        return new OutlineRect( this, start, count );
    }

    /**
     * Type 0 gives an empty mesh, 1 a line cube from the static tables, 2 a cylinder and 3 a half
     * sphere; any other type returns null.
     */
    public
    SkinnedMesh createPrimitive( final int type )
    {
        final MeshData data;
        switch ( type )
        {
            // Returns without buildParts, so this mesh has no parts.
            case 0:   { return (SkinnedMesh) newObject( 400 ); }
            // The cube has no normals, texture coordinates or texture.
            case 1:       { return createMeshFromData( CUBE_VERTICES, null, null, 1, CUBE_EDGES, null ); }
            case 3:     { data = MeshData.createHalfSphere( this, 0.5f, 16, 0, true, false, 0.0f ); break; }
            case 2: { data = MeshData.createCylinder( this, 1.0f, 0.5f, 16, 0, true ); break; }
            default: return null;
        }
        // Only cases 2 and 3 reach here, each with its generated shape data.
        return createMeshFromShape( data );
    }

    public
    SkinnedMesh createMeshFromData( final Object vertices,
                                    final Object normals,
                                    final Object textureCoords,
                                    final int stride,
                                    final short[] indices,
                                    final RasterImage tex )
    {
        return createMeshFromShape( MeshData.createIndexed( this, vertices, normals, textureCoords, stride, indices, tex ) );
    }

    public
    SkinnedMesh createMeshFromShape( final MeshData shape )
    {
        // Each call makes a fresh id-400 object and fills it from the shape.
        final SkinnedMesh result = (SkinnedMesh) newObject( 400 );
        result.buildParts( shape );
        return result;
    }

    public
    TexturedShape createShape( final int type,
                               final float height,
                               final float radius,
                               final RasterImage tex,
                               final float param )
    {
        // The type is passed on as the subtype, so it also decides which build call follows.
        final TexturedShape result = (TexturedShape) newObjectOfSubtype( 430, type );
        if ( type == 1 )
        {
            // Type 1 is a box centred on the origin: height 2 and radius 0.5 give corners (-0.5,
            // -1, -0.5) and (0.5, 1, 0.5).
            final float halfHeight = height / 2.0f;
            result.buildBox( new BoundingBox( -radius, -halfHeight, -radius, radius, halfHeight, radius ), tex );
        }
        else
        {
            result.buildCylinder( height, radius, tex, param );
        }
        return result;
    }

    PrimitiveRenderState createSpriteBatch( final RasterImage texture,
                                            final int p0,
                                            final int p1,
                                            final int p2,
                                            final int p3,
                                            final int p4,
                                            final boolean clipping )
    {
        // The five ints are split across two setters, and the clipping flag goes to setFlipped.
        final PrimitiveRenderState result = (PrimitiveRenderState) newObject( 415 );
        result.setTexture( texture );
        result.setParamsAB( p0, p1 );
        result.setParamsCDE( p2, p3, p4 );
        result.setFlipped( clipping );
        return result;
    }

    /**
     * A depth-sorted group (id 13) with room for the given number of children.
     */
    public
    DepthSortedNode createSortedNode( final int capacity )
    {
        final DepthSortedNode result = (DepthSortedNode) newObject( 13 );
        result.initCapacity( capacity, false );
        return result;
    }

    public
    QuadBuffer createDefaultBuffer()
    {
        // Kind 1 with flags 272 (bits 16 and 256).
        return createBuffer( 1, 16 | 256 );
    }

    public
    QuadBuffer createBuffer( final int kind, final int flags )
    {
        return new QuadBuffer( this, kind, flags );
    }

    public
    QuadBatchBuilder createStream( final int maxCount )
    {
        return new QuadBatchBuilder( this, maxCount );
    }

    public
    Tex2DSprite createTexturedSprite( final RasterImage tex )
    {
        final Tex2DSprite sub = (Tex2DSprite) newObject( 404 );
        sub.setTexture( tex );
        return sub;
    }

    public
    VertexArray createVertexArray( final int flags,
                                   final int type,
                                   final int componentCount,
                                   final int vertexCount,
                                   final String label )
    {
        // Flags 4 select id 422; any other flags select 405. The delegate chooses the format, so
        // this needs setDelegate to have run.
        final VertexArray result = (VertexArray) newObject( ( flags == 4 ) ? 422 : 405 );
        final int t = getContext3().chooseFormat( flags, type );
        if ( label != null )
        {
            result.setName( label );
        }
        // A new array has state -1, so setLayout moves it to state 0; ensureState(flags) then
        // switches it to flags when flags is nonzero, e.g. flags 4 ends in state 4.
        result.setLayout( t, componentCount, vertexCount );
        result.ensureState( flags );
        return result;
    }

    public
    VertexArray createVertexArrayFromData( final int flags,
                                           final Object data,
                                           final int componentCount,
                                           final int vertexCount,
                                           final String label )
    {
        // The source array's own type drives both the format request and the write; writeData
        // converts when the chosen format's kind differs.
        final int t = ArrayTypes.typeOf( data );
        final VertexArray result = createVertexArray( flags, t, componentCount, vertexCount, label );
        result.writeData( 0, data, 0, vertexCount, t );
        return result;
    }

    public final
    VertexArray createArrayFromData( final int flags,
                                     final Object data,
                                     final int componentCount,
                                     final String label )
    {
        // Integer division: 10 floats with 3 components give 3 vertices, and the tenth element is
        // not written.
        return createVertexArrayFromData( flags, data, componentCount, ArrayOps.lengthOf( data ) / componentCount, label );
    }

    public
    VertexBuffer2 createIndexArray( final int indexCount )
    {
        return (VertexBuffer2) newObjectWithData( 406, new Integer( indexCount ) );
    }

    public
    VertexBuffer2 createDrawable(
        final VertexArray positions,
        final VertexArray normals,
        final VertexArray textureCoords,
        final VertexArray[] extra,
        final int indexCount )
    {
        final VertexBuffer2 buffer = createIndexArray( indexCount );
        // Positions are always registered under slot 1 without a null check; normals and texture
        // coordinates only when present.
        buffer.addArray( 1, positions );
        if ( normals != null )
        {
            buffer.addArray( 2, normals );
        }
        if ( textureCoords != null )
        {
            buffer.addArray( 3, textureCoords );
        }
        if ( extra != null )
        {
            for ( int i = 0; i < extra.length; i++ )
            {
                final VertexArray v = extra[ i ];
                if ( v != null )
                {
                    // Extras keep their array position, so {a, null, b} inserts a at 0 and b at 2
                    // under slot 5, leaving index 1 empty.
                    buffer.insertArray( 5, i, v );
                }
            }
        }
        return buffer;
    }

    public
    void addListener( final AbstractGroup g )
    {
        this.batch.visit( g );
    }

    @Override
    protected
    Object createObject( final int typeid, final int objectIndex, final Object param )
    {
        final Object object;
        switch ( typeid )
        {
            // Bit 2 of the read flags picks the outline variant: flags 3 give an OutlineShape,
            // flags 1 a FilledShape.
            case 111: { final int flags = ObjectFactory.readIntAt( param, 0, 1 ); object = ( ( flags & 2 ) != 0 ) ? new OutlineShape( this, typeid, objectIndex, flags ) : new FilledShape( this, typeid, objectIndex, flags ); break; }
            case 112:        { object = new BufferedSprite( this, typeid, objectIndex, ObjectFactory.readIntAt( param, 0, 1 ) ); break; }
            case 116:            { object = new Box( this, typeid, objectIndex, ObjectFactory.readIntAt( param, 0, 1 ) ); break; }
            case 113:             { object = new Sprite( this, typeid, objectIndex, ObjectFactory.readIntAt( param, 0, 1 ) ); break; }
            case 114:               { object = new Quad( this, typeid, objectIndex, ObjectFactory.readIntAt( param, 0, 1 ) ); break; }
            // Unlike its neighbours, this constructor receives neither typeid nor objectIndex.
            case 117:       { object = new CompositeSprite( this, ObjectFactory.readIntAt( param, 0, 1 ) ); break; }
            case 430:       { object = new TexturedShape( this, typeid, objectIndex ); break; }
            case 13:        { object = new DepthSortedNode( this ); break; }
            case 407:     { object = new DrawPrimitiveController( this ); break; }
            case 406:      { object = new VertexBuffer2( this, ObjectFactory.readIntAt( param, 0, 0 ) ); break; }
            case 417:            { object = new SkinPart( this ); break; }
            case 105:       { object = new SceneRenderNode( this ); break; }
            case 432:       { object = new SegmentShape( this, typeid, objectIndex ); break; }
            case 401:       { object = new SpriteNode( this ); break; }
            case 420:      { object = new WrapperNode( this ); break; }
            case 400:       { object = new SkinnedMesh( this, typeid, objectIndex, 0 ); break; }
            case 413:      { object = new GroupNode( this ); break; }
            case 414:      { object = new ObjectNode( this, typeid, objectIndex ); break; }
            case 403:              { object = new Arc( this ); break; }
            case 404:      { object = new Tex2DSprite( this ); break; }
            // createPerspectiveCamera requests subtype 1 when the delegate reports stereo support.
            case 402: { object = ( objectIndex == 1 ) ? new StereoCamera( this ) : new PerspectiveCamera( this ); break; }
            // Ids not listed here are left to the superclass factory.
            default: { object = super.createObject( typeid, objectIndex, param ); break; }
        }
        return object;
    }

    @Override
    protected
    ShapeNode createSpriteRenderer( final SceneNode target )
    {
        // Only ChannelNode targets get a renderer; all others get null.
        if ( target instanceof ChannelNode )
        {
            return new ShapeNode();
        }
        return null;
    }

    @Override
    protected
    void setDelegate( final RenderDelegate delegate )
    {
        // context4 is replaced on every call, but the groups below are built once, with the
        // isEnabled value of the first delegate.
        super.setDelegate( delegate );
        this.context4 = (AbstractRenderer) delegate;
        if ( this.batch == null )
        {
            // The visitor must exist before addListener runs, and context4 must already be set
            // because flags 8 and 9 make createMatrixAttribute read isEnabled.
            this.batch = (SceneVisitor) newObject( 421 );
            this.normalBuffer = createMatrixAttribute( 8 );
            this.normalBuffer.clear( 16 );
            addListener( this.normalBuffer );
            this.identityBuffer = createMatrixAttribute( 0 );
            this.identityBuffer.clear( 16 );
            addListener( this.identityBuffer );
            // Flags 9 apply both bits in order: stroke and fill are disabled first, then the
            // default stroke is set.
            this.invertedBuffer = createMatrixAttribute( 9 );
            this.invertedBuffer.clear( 16 );
            addListener( this.invertedBuffer );
            this.alternateBuffer = createMatrixAttribute( 1 );
            this.alternateBuffer.clear( 16 );
            addListener( this.alternateBuffer );
        }
    }

    @Override
    public
    RasterImage createBlank( final int width, final int height )
    {
        // All three image methods forward to the loader from getDelegate2, not to context4.
        return getDelegate2().createBlank( width, height );
    }

    @Override
    public
    RasterImage decodeBytes( final byte[] data, final int offset, final int length )
    {
        return getDelegate2().decodeBytes( data, offset, length );
    }

    @Override
    public
    RasterImage createFromPixels( final int[] pixels, final int offset, final int length )
    {
        return getDelegate2().createFromPixels( pixels, offset, length );
    }

    public
    AbstractGroup getBufferForFlags( final int flags )
    {
        // The returned group is the one built with flags & 9: e.g. flags 25 give 9, the inverted
        // group, and flags 16 give 0, the identity group. Before setDelegate all four are null.
        final boolean invert = ( flags & 1 ) != 0;
        if ( ( flags & 8 ) != 0 )
        {
            if ( invert )
            {
                return this.invertedBuffer;
            }
            return this.normalBuffer;
        }
        else
        {
            if (invert)
            {
                return this.alternateBuffer;
            }
            return this.identityBuffer;
        }
    }

    public final
    ImageLoader getDelegate2()
    {
        return getRenderer().getLoader();
    }

    public final
    AbstractRenderer getContext3()
    {
        return this.context4;
    }

    @Override
    protected
    int getDepthGroup( final SceneNode node )
    {
        if ( node instanceof ChannelNode )
        {
            // Channel nodes get the CachedTransform value count; every other node gets -1.
            return CachedTransform.getValueCount();
        }
        return -1;
    }

    public final
    boolean isEnabled()
    {
        // Reports the delegate's premultiplied-alpha setting; createMatrixAttribute passes it into
        // stroke setup.
        return getContext3().isAlphaPremultiplied();
    }

    /**
     * Bit 1 turns stroke and fill off. Bit 8 enables it, using the tolerance variant when bit 16 is
     * also set. Bit 16 alone has no effect. With bit 8 this reads context4, so the delegate must
     * already be set.
     */
    public
    AbstractGroup createMatrixAttribute( final int flags )
    {
        final BaseSceneNode s = (BaseSceneNode) newObject( 412 );
        if ( ( flags & 1) != 0 )
        {
            s.getStrokeStyle().disableStrokeAndFill();
        }
        if ( ( flags & 8 ) != 0 )
        {
            final boolean isEnabled = isEnabled();
            if ( ( flags & 16 ) != 0 )
            {
                s.getStrokeStyle().setStroke( 6, 0.01f, isEnabled );
            }
            else
            {
                s.getStrokeStyle().setDefaultStroke( isEnabled );
            }
        }
        return s;
    }

    public
    PerspectiveCamera createPerspectiveCamera()
    {
        // Subtype 1 on stereo delegates, 0 otherwise.
        return (PerspectiveCamera) newObjectOfSubtype( 402, getContext3().hasStereo() ? 1 : 0 );
    }

    public
    DrawPrimitiveController createIndexSet(
        final int primitiveType,
        final Object appearance,
        final short[] indices )
    {
        final DrawPrimitiveController result = (DrawPrimitiveController) newObject( 407 );
        // The indices go into strip 0, after the primitive type and material are set.
        result.setPrimitiveType( primitiveType );
        result.setMaterial( appearance );
        result.setStrip( 0, indices );
        return result;
    }

}
