/*
 * Base loader that turns a resource's raw bytes into parsed objects and back, going through a
 * chain of lower loaders. readResource hands the resource to the chain loader picked by its type
 * flag and registers itself as the callback. onResult then parses the bytes through loadObject,
 * which calls the subclass parseInto to fill a reused buffer. writeResource serializes through
 * saveObject and writeBody and passes the bytes to chain loader 0. The name and source stacks hold
 * the item being processed, so subclasses can query it while their hooks run.
 */
package app.loader;

import ads.util.ArrayFactory;
import ads.util.DefaultArrayFactory;
import ads.util.ObjectBlockList;
import app.resource.Resource;
import app.resource.ResourceBank;
import app.resource.ResourceCallback;
import app.resource.ResourceInfo;
import app.resource.ResourceLoader;
import app.resource.ResourceUtil;
import collections.ObjectStack;

import java.io.IOException;

public abstract class AbstractLoader implements ResourceLoader, ResourceCallback
{
    /**
     * Resource type this loader supports
     */
    private final int type;
    
    /**
     * Array factory used by the parse buffer
     */
    private ArrayFactory parserFactory;
    
    /**
     * Data this loader supports
     */
    private final String[] extensions;
    
    /**
     * Chain of loaders
     */
    protected final ResourceBank chain;
    
    /**
     * Stack of currently parsed objects
     */
    private ObjectStack sourceStack = new ObjectStack(4, 4);
    
    /**
     * Stack of currently loaded resource names
     */
    private ObjectStack nameStack = new ObjectStack(4, 4);

    /**
     * Buffer to hold resources being parsed
     */
    private ObjectBlockList buffer;
    
    /**
     * Whether extractResult returns the first parsed item instead of an array
     */
    private boolean singleResult;

    public AbstractLoader(ResourceBank chain, int type, String[] extensions,
            ArrayFactory factory)
    {
        this.chain = chain;
        this.type = type;
        this.extensions = extensions;
        // A null factory falls back to the shared default, so the parse buffer always has a
        // factory.
        if (factory != null)
            this.parserFactory = factory;
        else 
            this.parserFactory = DefaultArrayFactory.instance();
        this.buffer = new ObjectBlockList(64, 64, parserFactory);
    }

    //
    // ResourceLoader implementation
    //
    @Override
    public final String[] getTypeNames(int type)
    {
        // The extension list is returned only for this loader's own type, and null for any other
        // type.
        if (supportsType(type))
            return getExtensions();
        return null;
    }

    @Override
    public void reload()
    {
    }

    @Override
    public void writeResource(Resource res, Object data, ResourceInfo info)
            throws IOException
    {
        // redirect the resource loading to the binary asset
        ResourceLoader root = chain.getLoader(0);
        // The serialized bytes, not the original object, go to the root loader, with this loader
        // registered for callback slot 0.
        byte[] binData = saveObject(res.getIndex(), res.getName(), data);
        res.setCallback(0, this);
        root.writeResource(res, binData, info);
    }

    @Override
    public void readResource(Resource res) throws IOException
    {
        // The type flag taken from the resource index picks the chain loader, and the callback is
        // registered under the same type so onResult receives the raw result.
        int type = ResourceUtil.getResourceTypeFlag(res.getIndex());
        ResourceLoader loader = chain.getLoader(type);
        res.setCallback(type, this);
        loader.readResource(res);
    }

    @Override
    public boolean supportsType(int type)
    {
        return type == this.type;
    }

    @Override
    public String getExtension(int type)
    {
        String[] extensions = getTypeNames(type);
        // The first extension serves as the extension for the supported type; other types get
        // null.
        if (extensions != null)
            return extensions[0];
        return null;
    }
    
    protected final String getCurrentName()
    {
        // This is only meaningful while loadObject or saveObject has a name pushed, which means
        // during parseInto or writeBody.
        return (String)nameStack.peek();
    }
    
    protected final Resource getCurrentSource()
    {
        // This returns null outside onResult, because only onResult pushes a source.
        if (!sourceStack.isEmpty())
            return (Resource)(sourceStack.peek());
        return null;
    }
    

    public final int getType()
    {
        return type;
    }

    public final String[] getExtensions()
    {
        return extensions;
    }

    
    protected abstract int parseInto (byte[] data, int offset, 
            ObjectBlockList buffer) throws IOException;
    
    public final Object loadObject(int type, String name, byte[] data, 
            int offset, int ln) throws IOException
    {
        // ln is used only by this check, and parseInto receives data and offset alone. For
        // example, length 10, offset 4 and ln 7 give 11 > 10, which throws.
        if (offset < 0 || (ln + offset) > data.length)
            throw new IndexOutOfBoundsException();
        nameStack.push(name);
        int num = 0;
        try
        {
            // If parseInto throws, num stays 0, so the finally block clears the partly filled
            // buffer before the exception propagates.
            num = parseInto(data, offset, buffer);
        }
        finally
        {
            // The name is popped in finally so the stack stays balanced when parsing fails.
            nameStack.pop();
            if (num == 0)
                buffer.clear();
        }
        if (num == 0)
            return null;        
        // The result is extracted before the buffer is cleared, because the same buffer is reused
        // by the next load.
        Object result = extractResult(buffer);
        // clear reusable buffer
        buffer.clear();
        // return parser results
        return result;
    }

    /**
     * Based on parseResults result set, create array or single object.
     * 
     * @param list parsed items result set
     * @return correctly formated object
     */
    protected Object extractResult(ObjectBlockList list)
    {
        // With singleResult set, only the first parsed item is returned and any others are
        // dropped.
        if (singleResult)        
            return list.get(0);
        else
            return list.toArray();
    }
    
    protected abstract byte[] writeBody (int type, Object data) 
    throws IOException;
    
    public final byte[] saveObject(int type, String name, Object data)
            throws IOException
    {
        // The name is pushed so that getCurrentName works inside writeBody.
        nameStack.push(name);
        byte[] results = writeBody(type, data);
        nameStack.pop();
        return results;
    }
    
    protected void setSingleResult(boolean singleResult)
    {
        this.singleResult = singleResult;
    }


    
    //
    // ResourceCallback implementation
    //
    @Override
    public void onResult(Resource res, int type, Object data)
    {
        // Type 0 results are parsed, type 2 results are passed on unparsed, and any other type is
        // ignored.
        if (type == 0)
        {
            if (data != null)
            {
                sourceStack.pushElement(res);
                try
                {
                    // A String becomes bytes in the platform default charset. Data that is neither
                    // a String nor a byte[] fails the cast inside the try and ends as null.
                    byte[] bytes = data instanceof String ? 
                            ((String)data).getBytes() : (byte[])data;
                    // Exceptions are swallowed. On failure, data is null and that is what
                    // setState receives.
                    data = loadObject(
                            getType(), res.getName(), bytes, 0, bytes.length);
                }
                catch (Exception e)
                {
                    data = null;
                }
                finally
                {
                    sourceStack.pop();
                }
            }
            // Null data, whether it arrived as null or came from a failed parse, is still stored
            // in state slot 0.
            res.setState(0, data);
        }
        else if (type == 2)
        {
            res.setState(2, data);
        }
    }
    
}
