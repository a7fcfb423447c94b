/*
 * Loads one level from an XML file through the XmlLoader base and writes levels back out. parseXml
 * reads the root element only when its name equals rootTag ("level" unless setRootTag changed it)
 * and its version attribute equals the expected version ("1.0" unless setFormatVersion changed
 * it). A subclass builds the level object through newLevelData, which then reads the element and
 * runs finishLoad before it becomes the single result. The LOAD_HEADER_ONLY flag in the current
 * source's user data selects a header-only read. setContext also sets the type registry from the
 * context's frame config.
 */
package app.level2;

import ads.collections.CodeFormatter;
import ads.util.ObjectBlockList;

import app.scene5.SceneLayerBase;

import java.io.IOException;

import app.loader.XmlLoader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import app.property.PropertyBag;

import app.resource.ResourceBank;

import xml.util.XmlUtils;

public abstract class LevelDataLoader extends XmlLoader {
    private SceneLayerBase context;
    private CodeFormatter typeRegistry;
    private String rootTag = "level";
    private String version = "1.0";

    public LevelDataLoader(ResourceBank manager) {
        super(manager, 18, null);
        // A load yields the one level of the file rather than an array.
        setSingleResult(true);
    }

    @Override
    protected void parseXml(XmlPullParser parser, ObjectBlockList results) throws IOException, XmlPullParserException {
        // Event type 0 is XmlPullParser.START_DOCUMENT, so only a parser at the start of the
        // document is read; next() is expected to land on the root start tag, whose name is then
        // compared.
        if (parser.getEventType() == 0) {
            parser.next();
            parser.getEventType();
            if (parser.getName().equals(rootTag)) {
                String fileVersion = XmlUtils.findAttribute(parser, "version");
                PropertyBag options = (PropertyBag) getCurrentSource().getUserData();
                // Missing user data, or a bag without the flag, means a full load.
                boolean headerOnly = options != null ? options.getBoolean("LOAD_HEADER_ONLY") : false;
                // A missing or different version adds nothing, so the results stay empty.
                if (version.equals(fileVersion)) {
                    LevelData levelData = createLevelData(headerOnly);
                    levelData.load(parser, rootTag);
                    levelData.finishLoad();
                    results.add(levelData);
                }
            }
        }
    }

    @Override
    protected void writeXml(XmlSerializer serializer, int index, Object object) throws IOException {
        ((LevelDataXml) object).serialize(serializer);
    }

    public final LevelData createLevelData(ObjectBlockList extraElements, ObjectBlockList entities, PropertyBag attributes) {
        LevelData levelData = newLevelData(extraElements, entities, attributes);
        // In-memory levels also run finishLoad, so the types attribute matches the given
        // entities.
        levelData.finishLoad();
        return levelData;
    }

    /**
     * No finishLoad here, because parseXml runs it only after load has filled the level from the
     * file.
     */
    public final LevelData createLevelData(boolean headerOnly) {
        return newLevelData(headerOnly);
    }

    protected abstract LevelData newLevelData(ObjectBlockList extraElements, ObjectBlockList entities,
            PropertyBag attributes);

    protected abstract LevelData newLevelData(boolean headerOnly);

    protected SceneLayerBase getContext() {
        return context;
    }

    protected void setFormatVersion(String version) {
        this.version = version;
    }

    public void setContext(SceneLayerBase context) {
        this.context = context;
        // The context must be non-null, since its frame config becomes the type registry.
        setTypeRegistry(context.getFrameConfig());
    }

    protected void setRootTag(String rootTag) {
        this.rootTag = rootTag;
    }

    public void setTypeRegistry(CodeFormatter typeRegistry) {
        this.typeRegistry = typeRegistry;
    }
}
