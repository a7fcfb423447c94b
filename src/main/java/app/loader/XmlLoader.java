/*
 * Specializes the stream loader for XML and uses the root tag names as its extensions. readStream
 * runs a pull parser over the input and lets the subclass parseXml fill the list. writeStream
 * writes an indented document through writeXml, whose default writes nothing. Both turn failures
 * into IOException with a formatted message.
 */
package app.loader;

import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;
import app.resource.ResourceBank;
import log.Log;
import xmldata.XmlConstants;
import xml.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlLoader extends StreamLoader
{

    /**
     * The encoding is fixed at UTF-8 for both reading and writing, and there is no setter here.
     */
    private String encoding = "UTF-8";
    
    public XmlLoader(ResourceBank chain, int type, ArrayFactory factory)
    {
        super(chain, type, XmlConstants.ROOT_TAGS, factory);
    }

    
    @Override
    protected void readStream(InputStream stream, ObjectBlockList list)
            throws IOException
    {
        String errorMessage = null;
        XmlPullParser parser = XmlUtils.newPullParser();
        try
        {
            parser.setInput(stream, encoding);
            parseXml(parser, list);
        }
        catch (XmlPullParserException ex)
        {
            // Only XmlPullParserException is caught here, and the message reports the parser's
            // line at the failure. IOExceptions from parseXml propagate unchanged.
            errorMessage = Log.formatMessage(
            "EntityLoaderXml", "loadObjects", "Fatal error in XML at line " +
                    parser.getLineNumber() + '\n' + ex.getMessage());
        }
        if (errorMessage != null)
            throw new IOException(errorMessage);
            
    }

    
    @Override
    protected void writeStream(OutputStream stream, int type, Object data)
            throws IOException
    {
        String errorMessage = null;
        XmlSerializer serializer = XmlUtils.newSerializer();
        try
        {
            String encoding = getEncoding();
            serializer.setOutput(stream, encoding);
            serializer.startDocument(encoding, Boolean.FALSE);
            // The indent feature is set after startDocument. Any exception here, including an
            // unsupported feature, is caught below and rethrown as IOException.
            serializer.setFeature(
                "http://xmlpull.org/v1/doc/features.html#indent-output", true);
            writeXml(serializer, type, data);
            serializer.endDocument();
        }
        catch (Exception ex)
        {
            errorMessage = Log.formatMessage("EntityLoaderXml", "saveObjects",
                "Fatal error writing XML!" + '\n' + ex.getMessage());
        }

        if (errorMessage != null)
            throw new IOException(errorMessage);
    }

    protected final String getEncoding()
    {
        return this.encoding;
    }
    
    protected abstract void parseXml(XmlPullParser parser, ObjectBlockList list)
            throws IOException, XmlPullParserException;
    
    /**
     * Subclasses override this to emit the document body.
     */
    protected void writeXml(XmlSerializer serializer, int type, Object data) 
    throws IOException
    {
        
    }
}
