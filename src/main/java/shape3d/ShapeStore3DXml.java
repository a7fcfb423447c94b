/*
 * In-memory form of a shapeStore3D element. The constructor reads fileExtension, steps past the
 * start tag, and collects shapeData3D children through readArray, which calls parseElement and so
 * parseShapeData for each one. An entry keeps only its shapeID, and ensureShapeData guarantees at
 * least one entry when the XML listed none.
 */
package shape3d;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.util.ObjectBlockList;

import log.Log;

import tile.Named;

import xml.util.XmlUtils;

import xmldata.XmlElement;

public class ShapeStore3DXml extends XmlElement {

	@Override
	protected Object parseElement(XmlPullParser parser, String name,
			Object oldRef) {
		return this.parseShapeData(parser, name, oldRef);
	}

	public final String getFileExtension() {
		return this.fileExtension;
	}

	public final int getShapeCount() {
		return this.shapeDatas.size();
	}

	public final ShapeEntry getShapeData(int index) {
		return (ShapeEntry) this.shapeDatas.get(index);
	}

	protected Object parseShapeData(XmlPullParser shediParser, String tag,
			Object oldRef) {
		Object result = null;

		// Tags other than shapeData3D give null.
		if (tag.equals("shapeData3D")) {
			result = new ShapeEntry(shediParser);
		}
		return result;
	}

	public void ensureShapeData(String shapeId) {
		// An entry is added only when the store is empty, so a store read from XML with entries is
		// unchanged.
		if (getShapeCount() == 0) {
			ShapeEntry entry = new ShapeEntry(shapeId);
			shapeDatas.add(entry);
		}
	}

	public ShapeStore3DXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		this.shapeDatas = new ObjectBlockList(8, 16);

		// The attribute is read before next() moves the parser off the start tag.
		this.fileExtension = XmlUtils.findAttribute(parser, "fileExtension");
		// The parser must sit on the shapeStore3D start tag; otherwise failIllegalState is logged.
		if (parser.getEventType() == XmlPullParser.START_TAG
				&& parser.getName().equals("shapeStore3D")) {
			parser.next();
		} else {
			Log.failIllegalState("ShapeStore3DXml", "<init>", "Parsing must start from the the "
							+ "shapeStore3D start tag!");
		}
		Object[] shapeDatas = this.readArray(parser, this, "shapeData3D");

		if (shapeDatas != null) {
			this.shapeDatas.addAll(shapeDatas);
		}
	}

	/**
	 * Child elements of an entry are ignored, since parseElement returns null.
	 */
	class ShapeEntry extends XmlElement implements Named
    {
        @Override
        public final String getName3()
        {
            return shapeId;
        }

        @Override
        protected Object parseElement(XmlPullParser parser, String name, Object oldRef)
        {
            Object result = null;
            return result;
        }

        public ShapeEntry(String shapeId)
        {
            this.shapeId = shapeId;
        }

        public ShapeEntry(XmlPullParser parser)
        {
            shapeId = XmlUtils.findAttribute(parser, "shapeID");
        }

        private String shapeId;
    }

	private final ObjectBlockList shapeDatas;
	private String fileExtension;
}
