/*
 * Turns a bodydef XML tree into in-memory definitions: a BodyDef array (name, anchor point,
 * fixtures) and one MetadataDef. The constructor checks that the parser sits on the bodydef start
 * tag, then hands that tag to parseTag, which fills the bodies and metadata fields as a side
 * effect. The nested node classes are non-static inner classes. BodyDef and AnchorPointDef go
 * through ParserNode, which sends their child tags back to parseTag. MetadataDef and FixtureDef
 * override parseElement to turn their own leaf tags into numbers, strings and shapes.
 */
package app.physics.loader;

import app.geom3d.Circle;
import app.geom3d.Polygon2D;
import app.geom3d.Shape2D;
import app.pixel.ArrayTypes;
import ads.util.ArrayOps;
import log.Log;
import xml.util.XmlUtils;
import xmldata.XmlElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Parses a bodydef document into body, fixture and metadata definitions
 */
public class BodyDefParser extends XmlElement {
	private static final String[] fieldNames = {
		"density",
		"friction",
		"restitution",
		"filter_categoryBits",
		"filter_groupIndex",
		"filter_maskBits",
		"fixture_type"};
	
	/**
	 * Stays null until the bodydef tag has been handled by parseTag.
	 */
	BodyDef[] bodies;
	MetadataDef metadata;
	
	class MetadataDef extends ParserNode {
		final int format;
		final float ptmRatio;
		
		public MetadataDef(XmlPullParser parser) throws IOException,
		XmlPullParserException {
			super();
			
			// Moves off the metadata start tag before its child tags are read.
			parser.next ();
			format   = (readInt(parser, this, "format", 0));
			ptmRatio = readFloat(parser, this, "ptm_ratio", 64f);
		}
		
		@Override
		protected Object parseElement(
			XmlPullParser parser,
			String tagName,
			Object parent)
			throws IOException,
			XmlPullParserException {
			// Yields an Integer for format and a Float for ptm_ratio, and null for any other tag;
			// the text is trimmed so surrounding whitespace does not make valueOf throw
			// NumberFormatException.
			Number data = null;
			if (tagName.equals("format")) {
				parser.next();
				data = Integer.valueOf(parser.getText ().trim ());
			}
			else if (tagName.equals("ptm_ratio")) {
				parser.next();
				data = Float.valueOf(parser.getText ().trim ());
			}
			
			return data;
		}
	}
	
	class FixtureDef extends ParserNode {
		final float density;
		final float friction;
		final float restitution;
		final int filterCategoryBits;
		final int filterGroupIndex;
		final int filterMaskBits;
		final String fixtureType;
		final Shape2D[] shapes;
		public FixtureDef(XmlPullParser parser) throws IOException, 
			XmlPullParserException {
			super();

			// Children are read in this order: the six numeric fields, then fixture_type, then the
			// shape tag that the type selects.
			parser.next();
			density = readFloat(parser, this, "density", 1f);
			friction = readFloat(parser, this, "friction", 1f);
			restitution = readFloat(parser, this, "restitution", 0f);
			filterCategoryBits = readInt(parser, this, "filter_categoryBits", 0);
			filterGroupIndex = readInt(parser, this, "filter_groupIndex", 0);
			filterMaskBits = readInt(parser, this, "filter_maskBits", 0);
			fixtureType = (String)readObject(parser, this, "fixture_type");
			// A CIRCLE fixture reads one circle and wraps it in a one-element array, so every
			// fixture exposes its shapes as Shape2D[] whatever its type.
			if(fixtureType.equals("CIRCLE")) {
				shapes = new Shape2D[] {(Shape2D)readObject(parser, this, "circle")};
			} else {
				shapes = (Shape2D[])readObject(parser, this, "polygons");	
			}
		}
		
		@Override
		protected Object parseElement(
			XmlPullParser parser,
			String tagName,
			Object parent)
			throws IOException,
			XmlPullParserException {
			Object data = null;
			if(tagName.equals("polygons")) {
				parser.next();
				// The items readArray gathers are copied into a Shape2D[] because the constructor
				// casts the result to Shape2D[], a cast that a plain Object[] would fail with
				// ClassCastException.
				Object[] list = readArray(parser, this, "polygon");
				data = ArrayOps.copyObjectsInto(list, new Shape2D[list.length]);
			} else if (tagName.equals("polygon")) {
				parser.next ();
				// The polygon's text is a comma-separated list of floats handed to Polygon2D as
				// is.
				float[] mem = ArrayTypes.parseFloats(parser.getText ().trim (), 0, ',');
				data = new Polygon2D(mem);
			} else if(tagName.equals("circle")) {
				// Circle values come from attributes of the current start tag, so unlike the other
				// branches this one does not call parser.next().
				float r = Float.parseFloat(
					XmlUtils.findAttribute (parser, "r"));
				float x = Float.parseFloat(
					XmlUtils.findAttribute(parser, "x"));
				float y = Float.parseFloat(
					XmlUtils.findAttribute(parser, "y"));
				data = new Circle(x, y, r);
				
			} else if(tagName.equals("density") || tagName.equals("friction") ||
				tagName.equals("restitution")) {
				parser.next();
				data = Float.valueOf(parser.getText ().trim ());
			} else if(tagName.equals("filter_categoryBits") ||
				tagName.equals("filter_groupIndex") ||
				tagName.equals("filter_maskBits")) {
				parser.next();
				data = Integer.valueOf(parser.getText ().trim ());
			} else if(tagName.equals("fixture_type")) {
				parser.next();
				data = parser.getText ().trim ();
			}
			
			return data;
		}
	}
	
	class AnchorPointDef extends ParserNode {
		final float anchorX;
		final float anchorY;
		public AnchorPointDef(XmlPullParser parser) throws IOException,
			XmlPullParserException {
			super();
			parser.next ();
			// The trimmed text is split on commas; the first value becomes anchorX and the second
			// anchorY.
			float[] mem = ArrayTypes.parseFloats(parser.getText ().trim (), 2, ',');
			anchorX = mem[0];
			anchorY = mem[1];
		}
	}
	
	class BodyDef extends ParserNode {
		final String name;
		final AnchorPointDef anchorPoint;
		final FixtureDef[] fixtures;
		public BodyDef(XmlPullParser parser) throws IOException,
        	XmlPullParserException {
			super();
			
			// The name attribute belongs to the body start tag, so it must be read before next()
			// moves the parser off that tag.
			name = XmlUtils.findAttribute (parser, "name");
			parser.next();
			anchorPoint = (AnchorPointDef)readObject(
				parser, this, "anchorpoint");
			// The cast holds because parseTag copies the fixture list into a FixtureDef[].
			fixtures = (FixtureDef[])readObject(parser, this, "fixtures");
        }
	}
	
	// nested nodes delegate tag parsing to the enclosing parser
	abstract class ParserNode extends XmlElement {
		/**
		 * Inner classes keep a reference to the enclosing parser, which lets BodyDefParser.this
		 * reach its parseTag.
		 */
		@Override
		protected Object parseElement(
			final XmlPullParser parser,
			final String tagName,
			final Object node) throws IOException,
			XmlPullParserException {
			return BodyDefParser.this.parseTag(parser, tagName, node);
		}
	}

	public BodyDefParser(XmlPullParser parser) 
		throws IOException, XmlPullParserException {
		// Construction only proceeds from the bodydef start tag; in any other position an illegal
		// state is reported.
		if (parser.getEventType() != XmlPullParser.START_TAG
                || !parser.getName().equals ("bodydef")) {
            Log.failIllegalState("Box2DGenericFile10", "<init>",
            	"Parsing must start from the the bodydef start tag!");
        }
		// The return value is ignored because the bodydef branch of parseTag returns null and
		// stores its results in bodies and metadata.
		readObject(parser, this, "bodydef");
	}
	
	@Override
	protected final Object parseElement(
		XmlPullParser parser,
		String tagName,
		Object node) throws IOException, XmlPullParserException {
		// Top-level tags and tags reached through ParserNode share this one dispatch in parseTag.
		return parseTag(parser, tagName, node);
	}
	
	protected Object parseTag(XmlPullParser parser, String tagName,
			Object parent) throws IOException, XmlPullParserException {
	        Object data = null;
	
	        if (tagName.equals("bodydef")) {
	            parser.next();
	            // Bodies are read before metadata; each result is stored in a field rather than
	            // returned.
	            bodies = (BodyDef[])readObject(parser, this, "bodies");
	            metadata = (MetadataDef)readObject(parser, this, "metadata");
	        } else if (tagName.equals("bodies")) {
	            parser.next();
	            Object[] list = readArray (parser, this, "body");
	            // Copying into a BodyDef[] lets the bodydef branch cast the result to BodyDef[].
	            data = ArrayOps.copyObjectsInto(list, new BodyDef[list.length]);
	        } else if (tagName.equals("body")) {
	        	data = new BodyDef(parser);
	        } else if (tagName.equals("anchorpoint")) {
	        	data = new AnchorPointDef(parser);
	        } else if(tagName.equals("fixtures")) {
	        	parser.next();
	            Object[] list = readArray (parser, this, "fixture");
	            data = ArrayOps.copyObjectsInto(list, new FixtureDef[list.length]);
	        } else if(tagName.equals("fixture")) {
	        	data = new FixtureDef(parser);
	        } else if(tagName.equals("metadata")) {
	        	data = new MetadataDef(parser);
	        }
	
	        return data;
	}
}
