/*
 * Loads a version 1.0 bodydef document into one SceneList, with one SpriteGroup per body. parseXml
 * runs BodyDefParser, and buildBodies turns each fixture shape into a SpriteSlot. computeImageSize
 * then takes the canvas size from the body named IMAGE and removes that body, and positionBodies
 * gives each remaining named body a GridFrame pivot and resizes it to that canvas. The order
 * matters: positionBodies needs the size from computeImageSize. Without an IMAGE body the size
 * passed on is 0 by 0.
 */
package app.physics.loader;

import app.effects.SceneList;
import app.effects.SpriteGroup;
import app.effects.SpriteSlot;
import app.geom3d.BoundingBox2;
import app.geom3d.Polygon2D;
import app.geom3d.Shape2D;
import app.loader.XmlLoader;
import app.resource.ResourceBank;
import app.uri.UriUtil;
import ads.item.GridFrame;
import ads.util.ObjectBlockList;
import xml.util.XmlUtils;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Box2DBodyLoader extends XmlLoader {
    /**
     * Passed to GridFactory.buildGrid as the order for composite-key grids.
     */
    private int defaultOrder = 1;
    private int defaultStep = 1;

    public Box2DBodyLoader(ResourceBank helper) {
    	super(helper, 17, null);
    	setSingleResult(true);
    }

    /**
     * Construct body definitions from parsed tree
     * @param bodies parsed body definitions
     * @return bodies a list of bodies
     */
    private SceneList buildBodies(BodyDefParser.BodyDef[] bodies) {
        int num = bodies.length;
        SceneList bodyScenes = new SceneList(num);

        for(int b = 0; b < num; b++) {
            BodyDefParser.BodyDef def = bodies[b];
            int numFixtures = def.fixtures.length;
            ObjectBlockList<SpriteSlot> sprites =
                new ObjectBlockList<SpriteSlot>(numFixtures, numFixtures << 1);

            for(int f = 0; f < numFixtures; f++) {
                BodyDefParser.FixtureDef fixture = def.fixtures[f];

                // each fixture can have several shapes
                for(Shape2D shape : fixture.shapes) {
                    // create a copy from the parsed definition
                    shape = (Shape2D)shape.copy();
                    // Edge normals are computed on the copy that goes into the slot; circles need
                    // no such step.
                    if(shape instanceof Polygon2D) {
                        ((Polygon2D)shape).updateEdgeNormals();
                    }
                    // Every shape of a fixture shares that fixture's density, friction and
                    // restitution.
                    sprites.add(new SpriteSlot(shape, fixture.density,
                            fixture.friction, fixture.restitution));
                }
            }

            SpriteSlot[] slots = new SpriteSlot[sprites.size()];
            sprites.copyTo(slots);
            SpriteGroup body = new SpriteGroup(slots);
            BodyDefParser.AnchorPointDef anchor = def.anchorPoint;
            body.setName(def.name);
            // Anchor values are kept as parsed here; positionBodies later multiplies them by the
            // image size for offset bodies.
            body.setOrigin(anchor.anchorX, anchor.anchorY);
            bodyScenes.addScene(body);
        }

        return bodyScenes;
    }
    
    /**
     * Assign descriptors for creating grids from composite keys
     * @param bodies list of all bodies
     */
    private void positionBodies(
    		SceneList bodies, int imageWidth, int imageHeight) {
        int numBodies = bodies.size();
        for(int s = 0; s < numBodies; s++) {
            SpriteGroup body = bodies.getScene(s);
            String name = body.getName();
            // Unnamed bodies get no pivot and are neither resized nor centered.
            if(name == null) {
                continue;
            }
            // create grid if key is composite
            String key = UriUtil.getBaseName(name);
            GridFrame grid = null;
            String compositeKey = UriUtil.getCompositeKey(name);
            if(compositeKey != null) {
                Hashtable map = UriUtil.gridMapFromKey(compositeKey, null);
                body.setProperties(map);

                // Negative infinity tells GridFactory to use the origin parsed from the grid
                // string instead.
                float originX = Float.NEGATIVE_INFINITY;
                float originY = Float.NEGATIVE_INFINITY;

                if(body.isOffset()) {
                	originX = body.getOriginX() * imageWidth;
                	// The y origin is flipped against the image height, for example origin 0.25 at
                	// height 400 gives (1 - 0.25) * 400 = 300.
                	originY = (1 - body.getOriginY()) * imageHeight;
                }

                grid = GridFactory.buildGrid(map, defaultOrder, originX, originY, key);
            }

            // fallback for default cases
            if(grid == null) {
                BoundingBox2 bounds = body.getBaseBounds();
                float width = bounds.getWidth();
                float height = bounds.getHeight();
                float bufW = width;
                float bufH = height;

                float originX, originY, displacementX, displacementY;

                if(body.isOffset()) {
	                originX = body.getOriginX() * imageWidth;
	                originY = (1 - body.getOriginY()) * imageHeight;
	                // For offset bodies the displacement is the bounds shifted by the origin, for
	                // example minX -10 with originX 50 gives 40.
	                displacementX = bounds.minX + originX;
	                displacementY = originY - bounds.maxY;
                } else {
                	originX = bounds.minX;
	                // Non-offset bodies flip y by the image height, for example height 400 and
	                // maxY 120 give an origin of 280.
	                originY = imageHeight - bounds.maxY;
	                displacementX = originX;
	                displacementY = originY;
                }
                
                grid = new GridFrame(
                    displacementX, displacementY,
                    width, height,
                    bufW, bufH,
                    originX, originY,
                    1, 1, 1, 0,
                    1, bufH / bufW);
            }
            
            body.setPivot(grid);
            // The composite part is dropped from the name once the grid has been built from it.
            body.setName(key);
            
            // normalize body coordinates relative to image dimensions
            body.resize(imageWidth, imageHeight);
            
            // Centering runs after resize and only for bodies that are not offset.
            if(!body.isOffset()) {
            	body.centerOrigin();
            }
        }
    }

    @Override
    protected void  parseXml(XmlPullParser parser, ObjectBlockList element)
        throws IOException, XmlPullParserException {
        int event = parser.getEventType();

        // After the parser advances from the document start, the first event's tag name is
        // checked; any version other than 1.0 adds nothing, and the loop stops either way once
        // bodydef is seen.
        while (event == XmlPullParser.START_DOCUMENT) {
            event = parser.next ();
            String tagName = parser.getName ();
            
            if (tagName.equals ("bodydef")) {
                String version = XmlUtils.findAttribute (parser, "version");

                if ("1.0".equals (version)) {
                    BodyDefParser parserNode = new BodyDefParser (parser);
                    SceneList bodies = buildBodies (parserNode.bodies);
                    int[] size = computeImageSize(bodies);
                    positionBodies(bodies, size[0], size[1]);
                    element.add(bodies);
                }

                break;
            }
        }
    }
    
    /**
     * Calculate the size of the output image
     * from {@code scenes} body definitions
     * @param scenes parsed bodies
     * @return width and height of the IMAGE body, or zeros if there is none
     */
    protected int[] computeImageSize(SceneList scenes) {
    	int width = 0;
    	int height = 0;
    	
    	// The IMAGE body only defines the canvas; it is removed so it is not positioned or
    	// returned as a body.
    	SpriteGroup image = scenes.findScene("IMAGE");
    	if(image != null) {
    		BoundingBox2 bounds = image.getBaseBounds();
    		// The int cast truncates, so a width of 640.7 becomes 640.
    		width = (int)bounds.getWidth();
    		height = (int)bounds.getHeight();
    		
    		scenes.removeScene(image);
    		scenes.setViewport(width, height, false);
    		// The title is the base name of the resource currently being loaded.
    		scenes.setTitle(UriUtil.getBaseName(getCurrentName()));
    	}
    	
    	return new int[] {width, height};
    }
}
