/*
 * Builds objects by numeric object id, supplying the editor classes of this package and otherwise
 * deferring to GameScreen. Requests with ids 583, 584 and 585 (items 0 and 2) get new editor
 * instances bound to this factory. Id 508 has its item data passed through withStringId for a
 * fixed set of items before the parent builds it. Any request that ends with a null result is
 * handed to the parent's createObject unchanged.
 */
package app.particle.editor;

import ads.config.AppEngine;
import ads.loader.ItemData;
import app.layout.AbstractWidget;
import app.layout.RenderHost;
import app.scene4.GameScreen;
import app.ui.ViewContext;

public abstract class EntityFactory extends GameScreen {


  protected EntityFactory(AppEngine engine, RenderHost renderer, AbstractWidget panel, int featureType, int featureSubtype) {
    super(engine, renderer, panel, featureType, featureSubtype);
  }

  @Override
  protected Object createObject(int oid, int item, Object src) {
    Object result = null;
    switch (oid) {
      case 508: {
        // attach the string id for known items
        ItemData id = (ItemData) src;
        // Items not listed here keep src unchanged. The ItemData still goes to the parent either
        // way.
        switch (item) {
          case 119: id = withStringId(id, 1700949858); break;
          case 120: id = withStringId(id, 1700946540); break;
          case 121: id = withStringId(id, 1700947820); break;
          case 122: id = withStringId(id, 1700947827); break;
          case 123: id = withStringId(id, 1700950891); break;
          case 124: id = withStringId(id, 1700950886); break;
          case 126: id = withStringId(id, 1700947814); break;
          case 127: id = withStringId(id, 1700947826); break;
          case 128: id = withStringId(id, 1700947046); break;
          case 129: id = withStringId(id, 1700947042); break;
          case 130: id = withStringId(id, 1700946995); break;
          case 131: id = withStringId(id, 1700947829); break;
          case 132: id = withStringId(id, 1700950124); break;
          case 133: id = withStringId(id, 1700948073); break;
        }
        result = super.createObject(oid, item, id);
      }
      break;
      case 583: {
        result = new ContactEditor(this, oid, item, (ViewContext) src);
      }
      break;
      case 584: {
        result = new PathFollowEditor(this, oid, item, (ViewContext) src);
      }
      break;
      case 585: {
        // Other items of 585 leave result null, so the parent builds them.
        if (item == 0) {
          result = new AngleConstraintEditor(this, oid, item, (ViewContext) src);
        } else if (item == 2) {
          result = new MainAttachmentEditor(this, oid, item, (ViewContext) src);
        }
      }
      break;
    }
    // A null result, including a null from the parent for 508, means a second parent call with the
    // original src.
    return result == null ? super.createObject(oid, item, src) : result;
  }
}
