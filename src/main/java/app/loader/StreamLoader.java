/*
 * Adapts AbstractLoader's byte-array hooks to stream hooks. parseInto wraps the bytes from the
 * offset onward in an input stream for readStream, and writeBody collects the output of
 * writeStream in memory.
 */
package app.loader;

import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;
import app.resource.ResourceBank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamLoader extends AbstractLoader
{

    public StreamLoader (ResourceBank chain, int type, String[] extensions,
            ArrayFactory factory)
    {
        super(chain, type, extensions, factory);
    }

    @Override
    protected final int parseInto (byte[] data, int offset, 
            ObjectBlockList buffer) throws IOException
    {
        ByteArrayInputStream is = null;
        try
        {
            is = new ByteArrayInputStream(data, offset, data.length - offset);
            readStream(is, buffer);
            // The item count is the buffer size, so if readStream adds nothing, loadObject returns
            // null.
            return buffer.size();
        }
        finally
        {
            if (is != null) is.close();
        }
    }

    @Override
    protected final byte[] writeBody(int type, Object data) throws IOException
    {
        ByteArrayOutputStream os = null;
        try
        {
            os = new ByteArrayOutputStream();
            writeStream(os, type, data);
            // Empty output is turned into null rather than an empty array.
            return os.size() > 0 ? os.toByteArray() : null;
        }
        finally
        {
            if (os != null) os.close();
        }
    }
    
    protected abstract void readStream(InputStream stream, 
            ObjectBlockList buffer)  throws IOException;
    
    protected abstract void writeStream(OutputStream stream, int type,
            Object data) throws IOException;

}
