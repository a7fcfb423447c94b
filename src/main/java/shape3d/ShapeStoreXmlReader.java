/*
 * Loader that accepts a document only when its root is shapeStore3D with version "1.0", adding one
 * ShapeStore3DXml to items. A different root or version adds nothing.
 */
package shape3d;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.util.ObjectBlockList;

import app.loader.XmlLoader;
import app.resource.ResourceBank;

import xml.util.XmlUtils;

public class ShapeStoreXmlReader extends XmlLoader {

	@Override
	protected void parseXml(XmlPullParser parser, ObjectBlockList items)
			throws IOException, XmlPullParserException {
		if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
			parser.next();
			// The returned event type is discarded.
			parser.getEventType();

			if (parser.getName().equals("shapeStore3D")) {

				if ("1.0".equals(XmlUtils.findAttribute(parser, "version"))) {

					items.add(new ShapeStore3DXml(parser));
				}
			}
		}
	}

	public ShapeStoreXmlReader(ResourceBank bank) {
		super(bank, 20, null);
	}
}
