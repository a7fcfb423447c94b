/*
 * Stores one vertex attribute: element type, component count, vertex count, byte stride and a
 * state value, while subclasses supply raw access through per-kind get and set methods. writeData
 * and fillData dispatch on ArrayTypes.kindOf of the stored type and go through convertData when
 * the caller's array kind differs. Layout changes go from setLayout and ensureState into
 * changeLayout, which asks the owning RenderContext's delegate for the stored format, increments
 * updateCount, and then resizes, converts existing data, or only retags the type. readFloats
 * widens the contents to floats and can apply a Transform, which upload writes back. The default
 * integer accessors reject integer data through Log.fail.
 */
package app.element;

import ads.render.FlagUtils;
import ads.util.ArrayOps;
import ads.view.RefCountedElement;
import app.pixel.ArrayConverter;
import app.pixel.ArrayTypes;
import app.transform.Transform;
import log.Log;

public
abstract class VertexArray
    extends RefCountedElement
{

    /**
     * Vertex components count of this array
     */
    protected short componentCount;

    /**
     * State
     */
    protected short state;

    /**
     * Type of this array
     */
    protected short type;

    /**
     * Stride in bytes of this vertex array
     */
    protected short stride;

    /**
     * Update count
     */
    protected short updateCount;

    /**
     * Vertex count
     */
    private int vertexCount;

    /**
     * Copies state, type, component count and vertex count after the base copy.
     */
    public
    VertexArray( VertexArray src )
    {
        super( src );
        this.state = src.state;
        this.type = src.type;
        this.componentCount = src.componentCount;
        this.vertexCount = src.vertexCount;
    }

    protected
    VertexArray( final RenderContext d, final int kind, final int flags )
    {
        super( d, kind, flags );
        // The -1 values mark an array with no layout yet; the ensureState(0) below then has no
        // effect, because ensureState acts only from state 0.
        this.state = -1;
        this.type = -1;
        ensureState( 0 );
    }

    private static
    void convertData( final Object src,
                      final int srcType,
                      final Object dst,
                      final int dstType,
                      final int extraFlags )
    {
        final ArrayConverter converter;
        // Bit 32 of extraFlags wins; otherwise a plain copy is used unless either type is 66,
        // which needs INT_CONVERTER.
        if ( FlagUtils.containsAny( extraFlags, 32 ) )
        {
            converter = Util3D.DEPTH_CONVERTER;
        }
        else
        if ( ( srcType != 66 ) &&
             ( dstType != 66 ) )
        {
            ArrayOps.copyOf( src, dst );
            return;
        }
        else
        {
            converter = Util3D.INT_CONVERTER;
        }
        ArrayOps.convertArrayInto( src,
                                   srcType,
                                   dst,
                                   dstType,
                                   converter );
    }

    private static
    boolean isNormalized( final int type,
                          final int state )
    {
        // True only for kind-0 types in state 2 or 3; changeLayout passes this result to
        // assign(32, ...) before getBits is read for conversion.
        return ( ArrayTypes.kindOf( type ) == 0 ) &&
               ( ( state == 2 ) || ( state == 3 ) );
    }

    public abstract
    void setFloats( int pos, float[] src, int srcPos, int count );

    public
    void setInts( int pos, int[] src, int srcPos, int count )
    {
        // Subclasses that support integer data must override this; the base version only logs a
        // failure.
        Log.fail( "VtxArray", "setData", "Integer vertex attrib data is not supported on this platform." );
    }

    public abstract
    void setShorts( int pos, short[] src, int srcPos, int count );

    protected
    void updateLayout( final int type,
                       final int componentCount,
                       final int vertexCount )
    {
        this.type = (short) type;
        this.componentCount = (short) componentCount;
        this.vertexCount = vertexCount;
        // Unpadded: a type whose sizeOf is 4 with 3 components gives a stride of 12.
        this.stride = (short) computeStride( false );
    }

    public
    void upload( final Transform transform )
    {
        // Mode 0 is used only in state 2; the float result is converted back to the stored kind by
        // writeData.
        final float[] a = readFloats( transform, ( getState() == 2 ) ? 0 : 1 );
        writeData( 0, a, 0, getVertexCount(), ArrayTypes.FLOAT );
    }

    public
    Object getCurrentData()
    {
        return readData( 0, getVertexCount() );
    }

    public
    Object readData( final int start, final int count )
    {
        // Allocates componentCount * count elements of the stored type, so fillData takes its
        // direct path.
        final Object result = ArrayTypes.newArray( this.type, this.componentCount * count );
        fillData( result, this.type, start, count );
        return result;
    }

    public final
    int getState()
    {
        return this.state;
    }

    public
    int getHeaderSize()
    {
        return 0;
    }

    public final
    void fillData( final Object dst, final int dstType, final int pos, final int count )
    {
        final int labelKind = ArrayTypes.kindOf( this.type );
        // When the kinds match, the per-kind getter copies the range; a matching kind outside 0,
        // 1, 2 and 4 copies nothing.
        if ( ArrayTypes.kindOf( dstType ) ==
             labelKind )
        {
            switch ( labelKind )
            {
                case 0:  { getBytes( (byte[]) dst, pos, count ); break; }
                case 1: { getShorts( (short[]) dst, pos, count ); break; }
                case 2:   { getInts( (int[]) dst, pos, count ); break; }
                case 4: { getFloats( (float[]) dst, pos, count ); break; }
            }
            return;
        }
        // The conversion path reads every vertex and converts the whole array, so pos and count
        // are not applied here. getCurrentData calls fillData with the stored type, which takes
        // the direct branch and does not recurse.
        final Object data = getCurrentData();
        final int extraFlags = getBits();
        convertData( data, this.type, dst, dstType, extraFlags );
    }

    public abstract
    void getBytes( byte[] dst, int pos, int count );

    public abstract
    void getFloats( float[] dst, int pos, int count );

    public
    void getInts( int[] dst, int pos, int count )
    {
        Log.fail( "VtxArray", "getData", "Integer vertex attrib data is not supported on this platform." );
    }

    public abstract
    void getShorts( short[] dst, int pos, int count );

    public
    float[] readFloats( final Transform m,
                        final int mode )
    {
        final int vertCount = getVertexCount();
        final float[] v;
        // An empty array yields null rather than a zero-length array.
        if ( vertCount == 0 )
        {
            v = null;
        }
        else
        {
            final int dim = this.componentCount;
            final int dataLength = vertCount * dim;
            final int vertType = getType();
            v = new float[ dataLength ];
            // Type values 0 and 1 are compared directly, not by kind; bytes are scaled through
            // DEPTH_CONVERTER, while shorts are copied as plain numbers.
            if ( vertType == 0 )
            {
                final byte[] temp = new byte[ dataLength ];
                getBytes( temp, 0, vertCount );
                ArrayOps.convertBytesToFloats( temp, 0, v, 0, dataLength, Util3D.DEPTH_CONVERTER );
            }
            else
            if ( vertType == 1 )
            {
                final short[] temp = new short[ dataLength ];
                getShorts( temp, 0, vertCount );
                ArrayOps.copyShortsToFloats( temp, 0, v, 0, dataLength );
            }
            else
            {
                getFloats( v, 0, vertCount );
            }
            if ( m != null )
            {
                // Only 2, 3 or 4 components are transformed, and the mode is not passed for 4;
                // other component counts return untransformed values.
                switch ( dim )
                {
                    case 2: { m.transformStrided( v, 0, vertCount, mode, dim ); break; }
                    case 3: { m.transformFloats( v, 0, vertCount, mode, dim ); break; }
                    case 4: { m.transformPoints( v, 0, vertCount, dim ); break; }
                }
            }
        }
        return v;
    }

    protected final
    AbstractRenderer getContext()
    {
        // The owner must be a RenderContext whose delegate is already set.
        return ( (RenderContext) getOwner() ).context4;
    }

    public final
    int getTypeSize()
    {
        return ArrayTypes.sizeOf( this.type );
    }

    public final
    int computeStride( final boolean padded )
    {
        final int bytes = ArrayTypes.sizeOf( this.type ) * this.componentCount;
        // getPadding returns 0 here, so padded and unpadded strides are equal unless a subclass
        // overrides it.
        return padded ? bytes + getPadding( bytes ) : bytes;
    }

    public final
    int getComponentCount()
    {
        return this.componentCount;
    }

    public final
    int getTotalLength()
    {
        return this.componentCount * getVertexCount();
    }

    protected
    int getPadding( final int paddedBytes )
    {
        return 0;
    }

    public final
    int getVertexCount()
    {
        return this.vertexCount;
    }

    public final
    int getType()
    {
        return this.type;
    }

    public final
    void setLayout( final int type,
                    final int componentCount,
                    final int vertexCount )
    {
        // Nothing happens when all three values match; otherwise a state of -1 becomes 0, so the
        // first layout always lands in state 0.
        if ( ( this.type != type ) ||
             ( this.componentCount != componentCount ) ||
             ( getVertexCount() != vertexCount ) )
        {
            final int stateValue;
            final int state = this.state;
            if ( state == -1 )
            {
                stateValue = 0;
            }
            else
            {
                stateValue = state;
            }
            changeLayout( type,
                          componentCount,
                          vertexCount,
                          stateValue );
        }
    }

    protected
    void changeLayout( final int newType,
                       final int componentCount,
                       final int vertexCount,
                       final int state )
    {
        // The delegate picks the stored format from state and requested type, so the stored type
        // can differ from newType.
        final int convertedType = getContext().chooseFormat( state, newType );
        final int kind = ArrayTypes.kindOf( convertedType );
        this.state = (short) state;
        this.updateCount++;
        // If the size changes, only the layout is updated and existing contents are not carried
        // over.
        if ( ( this.componentCount != componentCount ) ||
             ( getVertexCount() != vertexCount ) )
        {
            assign( 32, isNormalized( convertedType, state ) );
            updateLayout( convertedType, componentCount, vertexCount );
        }
        else
        if ( kind != ArrayTypes.kindOf( this.type ) )
        {
            // The old data must be read under the old type before updateLayout retags it, then
            // written back in the new kind; e.g. ten 3-component float vertices moved to a byte
            // format are converted in place.
            final Object src = getCurrentData();
            final Object dst = ArrayTypes.newArray( convertedType, componentCount * vertexCount );
            assign( 32, isNormalized( this.type, state ) );
            convertData( src, this.type, dst, convertedType, getBits() );
            updateLayout( convertedType, componentCount, vertexCount );
            writeData( 0, dst, 0, vertexCount, convertedType );
        }
        else
        {
            // Same kind with a different type: only the type is retagged and the data is left
            // untouched.
            if ( this.type != convertedType )
            {
                this.type = (short) convertedType;
            }
            assign( 32, isNormalized( this.type, state ) );
        }
    }

    public final
    void ensureState( final int state )
    {
        // Acts only from state 0 with at least one component: state 0 with ensureState(4) changes
        // the layout, but once the state is nonzero, later calls do nothing.
        if ( ( this.state != state ) &&
             ( this.state == 0 ) &&
             ( this.componentCount > 0 ) )
        {
            changeLayout( this.type, this.componentCount, getVertexCount(), state );
        }
    }

    public final
    void writeData( final int pos,
                    final Object data,
                    final int sourcePos,
                    final int count,
                    final int type )
    {
        // When the kinds differ, the whole source array is converted with no extra flags before
        // the range is written, so DEPTH_CONVERTER is never used here.
        final int dataKind = ArrayTypes.kindOf( this.type );
        final Object temp;
        if ( ArrayTypes.kindOf( type ) !=
                 dataKind )
        {
            temp = ArrayTypes.newArray( this.type, ArrayOps.lengthOf( data ) );
            convertData( data, type, temp, this.type, 0 );
        }
        else
        {
            temp = data;
        }
        switch ( dataKind )
        {
            case 0:  { setBytes( pos, (byte[]) temp, sourcePos, count ); break; }
            case 1: { setShorts( pos, (short[]) temp, sourcePos, count ); break; }
            case 2:   { setInts( pos, (int[]) temp, sourcePos, count ); break; }
            case 4: { setFloats( pos, (float[]) temp, sourcePos, count ); break; }
        }
    }

    public abstract
    void setBytes( int pos, byte[] data, int sourcePos, int count );

}
