/*
 * Level loader for "fp_level" documents that adds three entity layers and default ground, surface,
 * hill and sky images to the shape-store parser. Parsing turns each of the physics, decor back and
 * decor front sections into one group entity named after its layer, and the header's oneMetre
 * attribute sets the metre scale. After loading, missing qualifier properties are filled from the
 * WorldScene context. Those properties then decide which image names are added for the 2D store
 * and how unresolved ground shapes are renamed in findStore.
 */
package app.level3;

import ads.collections.CodeFormatter;
import ads.collections.IntPairSet;
import ads.request.MapLoaderBase;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import app.effects.DecorFactory;
import app.level2.ShapeStoreParser;
import app.property.PropertyBag;
import scene.SceneEntities;
import scene.SceneEntity;
import game.launcher.WorldScene;
import strutil.TextUtils;
import tile.Tile;
import tile.TileRegistry;
import xml.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class FpLevelLoader extends ShapeStoreParser
{

    /**
     * f is the metre scale used until a header supplies oneMetre, and bit 0x1 of i turns on alias
     * lookups in findStore; the default keys are registered with the base as required.
     */
    public FpLevelLoader(MapLoaderBase maploaderbase, DecorFactory decorfactory, boolean flag, ObjectBlockList objectblocklist, ObjectBlockList objectblocklist1, PropertyBag propertybag, float f, int i)
    {
        super(maploaderbase, decorfactory, null, flag, objectblocklist, objectblocklist1, propertybag);
        defaultKeys = (new String[] {
            "oneMetre", "groundSurfaceShapeQualifierDefault"
        });
        metreScale = 1.0F;
        entities = new ObjectBlockList(2, 4);
        metreScale = f;
        flags = i;
        String as[] = defaultKeys;
        addRequiredKeys(as);
    }

    /**
     * Maps one of the three entity section tags to the layer name given to its group entity; any
     * other tag yields null.
     */
    private String layerNameFor(String s)
    {
        if(s.equals("physics_entities"))
            return "Physics";
        if(s.equals("decor_back_entities"))
            return "DecorBack";
        if(s.equals("decor_front_entities"))
            return "DecorFront";
        else
            return null;
    }

    @Override
    protected void fillType(SceneEntity scenenode, CodeFormatter codeformatter, IntPairSet intpairset)
    {
        super.fillType(scenenode, codeformatter, intpairset);
        ObjectBlockList objectblocklist = entities;
        // Gathers descendants of entity type 20020 into the shared scratch list; each one's
        // launchTypes property is a comma-separated list that is merged into the set without
        // duplicates.
        SceneEntities.findByType(scenenode, 20020, -2, objectblocklist);
        int i = objectblocklist.size();
        if(i > 0)
        {
            for(int j = 0; j < i; j++)
            {
                String s = ((SceneEntity)objectblocklist.get(j)).getStringProperty("launchTypes");
                if(s != null)
                    intpairset.addAllIfAbsent(IntPairSet.parse(s, ',', codeformatter));
            }

        }
        // Cleared on every call so the next call starts from an empty buffer.
        objectblocklist.clear();
    }

    @Override
    protected String getRootTag()
    {
        return "fp_level";
    }

    @Override
    protected void onAfterStoreLoad()
    {
        super.onAfterStoreLoad();
    }

    @Override
    protected void onHeaderParsed(XmlPullParser xmlpullparser, boolean flag)
    {
        super.onHeaderParsed(xmlpullparser, flag);
        // The current scale is the fallback, so a header without oneMetre keeps the value passed
        // to the constructor.
        metreScale = XmlUtils.getFloatAttribute(xmlpullparser, "oneMetre", metreScale);
    }

    @Override
    protected void onLoaded()
    {
        super.onLoaded();
        WorldScene worldscene = (WorldScene)getContext();
        String as[] = worldscene.getGroundQualifiers();
        String as1[] = worldscene.getGroundSurfaceShapeQualifiers();
        String as2[] = worldscene.getHillShapeQualifiers();
        String as3[] = worldscene.getSkyForegroundShapeQualifiers();
        // Each default takes the first entry of the matching WorldScene array, so the ground,
        // surface and hill arrays must be non-empty; the sky foreground array may be null and is
        // then skipped.
        if(getProperty("groundShapeQualifierDefault") == null)
            putProperty("groundShapeQualifierDefault", as[0]);
        if(getProperty("groundSurfaceShapeQualifierDefault") == null)
        {
            String s = as1[0];
            // A surface qualifier already listed among the 2D store's image names wins over the
            // first default, so the level keeps an image it already loads.
            ObjectBlockList objectblocklist = getImageFileNames(getStore2D());
            if(objectblocklist != null)
            {
                int i = TextUtils.indexOfAnyInList(objectblocklist, as1);
                if(i != -1)
                    s = (String)objectblocklist.get(i);
            }
            putProperty("groundSurfaceShapeQualifierDefault", s);
        }
        if(getProperty("hillShapeQualifier") == null)
            putProperty("hillShapeQualifier", as2[0]);
        if(getProperty("skyForegroundShapeQualifier") == null && as3 != null)
            putProperty("skyForegroundShapeQualifier", as3[0]);
    }

    @Override
    protected Object parseElement(XmlPullParser xmlpullparser, String s, Object obj)
        throws IOException, XmlPullParserException
    {
        if(s.equals("physics_entities") || s.equals("decor_back_entities") || s.equals("decor_front_entities"))
        {
            // Moves past the section's start tag so readArray sees its sentity children.
            xmlpullparser.next();
            Object aobj[] = readArray(xmlpullparser, this, "sentity");
            if(aobj == null)
            {
                // When no children are read the section yields null rather than an empty group.
                obj = null;
            } else
            {
                SceneEntity ascenenode[] = (SceneEntity[])ArrayOps.copyObjectsInto(aobj, new SceneEntity[aobj.length]);
                // Wraps the children in a single group entity that carries the layer name for this
                // tag.
                obj = new SceneEntity(getGameRules(), -1, -1, layerNameFor(s), null, null);
                ((SceneEntity) (obj)).addChildren(ascenenode);
            }
        } else
        {
            obj = super.parseElement(xmlpullparser, s, obj);
        }
        return obj;
    }

    @Override
    protected IntPairSet createTypes()
    {
        ObjectBlockList objectblocklist = getEntities();
        IntPairSet intpairset;
        if(objectblocklist != null)
        {
            // Entities whose images the 2D store cannot resolve are dropped before types are
            // built, so they add no types.
            removeUnresolvedItems(objectblocklist, getStore2D());
            intpairset = buildTypes(objectblocklist, getGameRules());
        } else
        {
            intpairset = null;
        }
        return intpairset;
    }

    @Override
    protected void setImageFileNames(TileRegistry tileregistry, ObjectBlockList objectblocklist)
    {
        // Only the 2D store gets defaults. One ground, one surface and one sky qualifier are each
        // added only when none of that kind is already listed, and then the base records the list.
        if(tileregistry == getStore2D())
        {
            WorldScene worldscene = (WorldScene)getContext();
            String as[] = worldscene.getGroundQualifiers();
            String as1[] = worldscene.getGroundSurfaceShapeQualifiers();
            if(TextUtils.indexOfAnyInList(objectblocklist, as) == -1)
                objectblocklist.add(getProperty("groundShapeQualifierDefault"));
            if(TextUtils.indexOfAnyInList(objectblocklist, as1) == -1)
                objectblocklist.add(getProperty("groundSurfaceShapeQualifierDefault"));
            String as2[] = worldscene.getSkyQualifiers();
            if(TextUtils.indexOfAnyInList(objectblocklist, as2) == -1)
                objectblocklist.add(as2[0]);
        }
        super.setImageFileNames(tileregistry, objectblocklist);
    }

    @Override
    protected Tile findStore(SceneEntity scenenode, TileRegistry tileregistry)
    {
        Tile tile = super.findStore(scenenode, tileregistry);
        // This fallback runs only when the base lookup finds no tile; the entity's shape id may be
        // rewritten and looked up once more.
        if(tile == null)
        {
            int i = scenenode.first();
            String s = scenenode.getShapeId();
            String s1 = null;
            // With bit 0x1 set, an alias replaces the shape id and becomes the retry name, even
            // for types other than 2008 and 2010.
            if((0x1 & flags) != 0 && tileregistry.lookupAlias(s) != null)
            {
                s = tileregistry.lookupAlias(s);
                s1 = s;
            }
            String s2;
            // Types 2008 and 2010 resolve the name against the ground or ground-surface default
            // qualifier; when that property is missing, only an alias found above is retried.
            if(i == 2008)
            {
                s2 = getProperty("groundShapeQualifierDefault");
                if(s2 != null)
                    s1 = resolveImageName(s, s2, tileregistry);
            } else
            if(i == 2010)
            {
                s2 = getProperty("groundSurfaceShapeQualifierDefault");
                if(s2 != null)
                    s1 = resolveImageName(s, s2, tileregistry);
            }
            if(s1 != null)
            {
                // The new id stays on the entity, so later lookups use it directly.
                scenenode.setShapeId(s1);
                tile = super.findStore(scenenode, tileregistry);
            }
        }
        return tile;
    }

    @Override
    protected void writeExtra(XmlSerializer xmlserializer, String s)
        throws IOException
    {
        super.writeExtra(xmlserializer, s);
        // The scale is stored into the oneMetre property after the base has written its extra
        // output.
        putProperty("oneMetre", String.valueOf(metreScale));
    }

    @Override
    protected boolean readCustomEntities(XmlPullParser xmlpullparser)
        throws IOException, XmlPullParserException
    {
        // The decor sections are read only after a physics section is found, and the result
        // reports only whether that physics section was there.
        if(readEntity(xmlpullparser, "physics_entities", "Physics"))
        {
            readEntity(xmlpullparser, "decor_back_entities", "DecorBack");
            readEntity(xmlpullparser, "decor_front_entities", "DecorFront");
            return true;
        } else
        {
            return false;
        }
    }

    private String defaultKeys[] = {
        "oneMetre", "groundSurfaceShapeQualifierDefault"
    };
    private float metreScale;
    /**
     * Scratch list that is filled and then emptied within each fillType call.
     */
    private final ObjectBlockList entities;
    private final int flags;

}
