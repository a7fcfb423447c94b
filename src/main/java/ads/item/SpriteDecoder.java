/*
 * Resource loader for type 3. wrapObject turns the raw String into bytes and decodes them with
 * AtlasReader, using the parent directory of the resource name as scope. The built Atlas gets an
 * interned id written into its first two sections before it is unpacked into SpriteFrames.
 * Unreadable data gives null.
 */
package ads.item;

import app.atlas.xml.AtlasReader;
import app.layout.LayoutUtils;
import app.pixel.Atlas;
import app.resource.Resource;
import app.resource.ResourceBank;
import app.resource.WrappingResourceLoader;
import app.uri.UriUtil;
import xmldata.XmlConstants;

public class SpriteDecoder extends WrappingResourceLoader {
  public SpriteDecoder(ResourceBank r) {
    super(r, XmlConstants.ROOT_TAGS, 1);
  }

  protected Object decodeSprites(String scope, int type, byte[] data) {
    Object ret;
    AtlasReader ana = AtlasReader.fromBytes(data);
    if (ana != null) {
      Atlas ac = ana.build();
      // The id is written before unpacking, so section 1 already carries it when unpackSprites
      // reads it.
      SpriteFrames.setFirstEntry(ac, LayoutUtils.internStrings(bank, scope, ac.getSection(0), 1));
      SpriteFrames[] sets = SpriteFrames.unpackSprites(ac);
      ret = sets;
    } else {
      ret = null;
    }
    return ret;
  }

  @Override
  protected Object wrapObject(Object raw, Resource resource) {
    // The cast requires raw to be a String; getBytes uses the platform default charset.
    byte[] data = ((String) raw).getBytes();
    Object ret = data == null ? null : decodeSprites(UriUtil.parentDir(resource.getName()), 3, data);
    return ret;
  }

  @Override
  public boolean supportsType(int type_id) {
    return type_id == 3;
  }
}
