package app.level2;

import ads.collections.CodeFormatter;
import ads.util.ObjectBlockList;

import core.GameContext;

import java.io.IOException;

import app.loader.XmlLoader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import props.PropertyMap;

import app.resource3.ResourceManager;

import xml.util.XmlUtils;

/**
 * Reads one level per file. The root tag and version can be changed by subclasses.
 */
public abstract class LevelDataLoader extends XmlLoader {
    private GameContext context;
    private CodeFormatter typeRegistry;
    private String rootTag = "level";
    private String version = "1.0";

    public LevelDataLoader(ResourceManager manager) {
        super(manager, 18, null);
        setWritable(true);
    }

    @Override
    protected void readObjects(XmlPullParser parser, ObjectBlockList results) throws IOException, XmlPullParserException {
        // Event type 0 is START_DOCUMENT. The code expects the next event to be the root start
        // tag.
        if (parser.getEventType() == 0) {
            parser.next();
            parser.getEventType();
            if (parser.getName().equals(rootTag)) {
                String fileVersion = XmlUtils.findAttribute(parser, "version");
                PropertyMap options = (PropertyMap) getManager().getLoadOptions();
                // The LOAD_HEADER_ONLY load option selects a header-only read. With no options,
                // the full file is read.
                boolean headerOnly = options != null ? options.getBoolean("LOAD_HEADER_ONLY") : false;
                // A file with any other version adds nothing to results and reports no error.
                if (fileVersion.equals(version)) {
                    LevelDataXml levelData = createLevelData(headerOnly);
                    levelData.load(parser, rootTag);
                    // Must follow load so the types are computed from the parsed entities.
                    levelData.finishLoading();
                    results.add(levelData);
                }
            }
        }
    }

    @Override
    protected void writeObject(XmlSerializer serializer, int index, Object object) throws IOException {
        ((LevelDataXml) object).write(serializer);
    }

    public final LevelDataXml createLevelData(ObjectBlockList extraElements, ObjectBlockList entities, PropertyMap attributes) {
        LevelDataXml levelData = newLevelData(extraElements, entities, attributes);
        // In-memory levels also run finishLoading, so the types attribute matches the given
        // entities.
        levelData.finishLoading();
        return levelData;
    }

    public final LevelDataXml createLevelData(boolean headerOnly) {
        return newLevelData(headerOnly);
    }

    protected abstract LevelDataXml newLevelData(ObjectBlockList extraElements, ObjectBlockList entities,
            PropertyMap attributes);

    protected abstract LevelDataXml newLevelData(boolean headerOnly);

    protected GameContext getContext() {
        return context;
    }

    protected void setVersion(String version) {
        this.version = version;
    }

    public void setContext(GameContext context) {
        this.context = context;
        // Replaces any type registry set earlier.
        setTypeRegistry(context.getTypeRegistry());
    }

    protected void setRootTag(String rootTag) {
        this.rootTag = rootTag;
    }

    public void setTypeRegistry(CodeFormatter typeRegistry) {
        this.typeRegistry = typeRegistry;
    }
}
