/*
 * Models one link of a breakable rope. Section ID 0 marks a START end, and section ID 2 marks an
 * intermediate link created by layoutRope. When a non-intermediate link without a partner gets a
 * physics world, it finds its counterpart by swapping START and FINISH in its name and pairs the
 * two both ways. If the level is not tracking items, it then fills the gap with intermediate links
 * joined by slider joints. A link created between the ends keeps a reference to the next link it
 * was spaced from, and onStateChanged detaches that joint once it is stretched too far. The
 * section ID is written to and read from properties under "sectionID".
 */
package app.effects;

import ads.sort.ValueHolder;
import ads.util.ObjectBlockList;
import app.math.MathUtil;
import app.physics.joint.PhysicsFactory;
import app.physics.joint.PhysicsWorld;
import app.physics.joint.SliderJoint;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF2Util;
import strutil.TextUtils;

public class ChainLink extends PhysicsActor {
  
  /**
   * Counterpart end; link sets it on both sides, so the counterpart's own setBodyFilter skips
   * pairing and the rope is laid out once.
   */
  private ChainLink partner;
  private ChainLink linkedSection;
  /**
   * Spacing to linkedSection, set to the link height when the next link is created.
   */
  private float linkLength;
  /**
   * Stretch factor for breaking; when it is zero, no break check runs.
   */
  private float maxStretch;
  private int sectionID;

  public ChainLink(AbstractEntityFactoryScene scene,
                      int x, int y, int id,
                      DecorAttachment decorData, SceneNode groupNode) {
    super(scene, x, y, decorData, null);
    setSectionID(id);
    set(196608);
    setAt(2, 640);
    initCapacity(1, false);
    if (groupNode != null) {
      setFirstChild(groupNode);
    }
  }
  
  public ChainLink(ChainLink copy) {
    super(copy);
    sectionID = copy.sectionID;
  }
  
  public final void setStretch(float value) {
    maxStretch = value;
  }
  
  // fills the gap between the two sections with intermediate links joined one after another
  private void layoutRope(ChainLink topSection, ChainLink bottomSection) {
    AbstractEntityFactoryScene scene = topSection.getWorld();
    ActorBase section = topSection.getSection();
    SceneNode holder = section.getActorGroup();
    PhysicsFactory physics = section.getSpace();
    Transform t1 = topSection.getLocalTransform();
    Transform t2 = bottomSection.getLocalTransform();
    // The link height is the negated bottom of the top link's bounds; it sets both the joint pivot
    // offset and the number of links.
    float ropeH = -topSection.getBody().getBounds().minY;
    float x1 = t1.getAxis(0);
    float y1 = t1.getAxis(1);
    float x2 = t2.getAxis(0);
    float y2 = t2.getAxis(1);
    float dx = x2 - x1;
    float dy = y2 - y1;
    // Every link is turned to the direction from top to bottom plus π/2.
    float topAngle = MathUtil.angleOf(dx, dy) + 1.5707964f;
    float length = VecF2Util.length(dx, dy);
    int sprID = topSection.second();
    // Length 10 with a link height of 3 gives ceil(3.33) = 4, so there are three joints with new
    // links at 1/3 and 2/3; length 1 gives 2, so the bottom is joined directly with no new links.
    int nv = (int)Math.max(2, Math.ceil(length / ropeH));
    int j = nv - 1;
  
    ChainLink prevLink = topSection;
    SceneNode node = prevLink;
    t1.setComponent(2, topAngle);
    float pivY = -ropeH;
    SliderJoint linkJoint;
    
    for (int i = 1; i <= j; i++, prevLink = (ChainLink)node) {
      Transform t;
      // The last step joins to bottomSection and creates no link, so that final joint gets no
      // linkedSection and no break check.
      if (i == j) {
        node = bottomSection;
        t = bottomSection.getTransformSynced();
      } else {
        node = scene.createProjectile(sprID, 2);
        t = ((ChainLink)node).getTransformSynced();
        float pct = (float)i / j;
        t.setTranslation(x1 + dx * pct,
                         y1 + dy * pct,
                         0);
        section.addActor(holder, node);
        prevLink.setLinked((ChainLink)node, ropeH);
      }
      t.setComponent(2, topAngle);
      // Pivot is at (0, -ropeH) on the previous link and at the origin of the next one; connected
      // links do not collide with each other.
      linkJoint = physics.createSliderJoint(prevLink.getBody(),
                                               ((ChainLink)node).getBody(),
                                               0, pivY,
                                               0, 0);
  
      linkJoint.setSoftness(topAngle);
      linkJoint.setCollideConnected(false);
      linkJoint.update();
    }
  }

  private void setLinked(ChainLink link, float dist) {
    linkedSection = link;
    linkLength = dist;
  }
 
  private void setSectionID(int value) {
    sectionID = value;
  }
  
  private void link(ChainLink link) {
    partner = link;
    partner.partner = this;
  }
  
  @Override
  public void onPreRender(PropertyWriter w) {
    super.onPreRender(w);
    PropertyUtil.setString(w, "sectionID",
                           Integer.toString(sectionID));
  }

  @Override
  protected void onStateChanged(int oldState) {
    super.onStateChanged(oldState);                           
    // Skipped while either link is in mode 1.
    if (linkedSection != null && maxStretch != 0 && getMode() != 1 &&
        linkedSection.getMode() != 1) {
      Transform t1 = getLocalTransform();
      Transform t2 = linkedSection.getLocalTransform();
      float dx = t2.getAxis(0) - t1.getAxis(0);
      float dy = t2.getAxis(1) - t1.getAxis(1); 
      // The comparison uses squared distances, so no sqrt is needed; linkLength 3 with stretch 1.5
      // breaks beyond 4.5, that is past a squared distance of 20.25.
      float lenVal = linkLength * maxStretch;
      float dist2 = dx*dx + dy*dy;  
      // break the joint once the links are stretched past the limit
      if (dist2 > lenVal * lenVal) {
        getBody().findJoint(linkedSection.getBody()).detach();
        // Clearing the reference makes the break happen only once.
        linkedSection = null;
      }
    }
  }

  @Override
  public void onInput(PropertyReader r) {
    super.onInput(r);
    String obj;

    if ((obj = PropertyUtil.getString(r, "sectionID")) != null) {
      setSectionID(Integer.parseInt(obj));
    } 
  }
  
  @Override
  public void onListChanged(ObjectBlockList receiver, int mode) {
    super.onListChanged(receiver, mode);
    
    // In mode 1 the partner is added once, with no duplicate.
    if (mode == 1) {
      if (partner != null && !receiver.contains(partner)) {
        receiver.add(partner);
      }
    } else if (mode == 0 && sectionID == 0) {
      getSection();
      AbstractEntityFactoryScene scene = getWorld();
      ChainLink link;
      String compName;
      // An unnamed START link creates its FINISH counterpart, named by replacing the first "START"
      // with "FINISH" in the resolved name.
      if (getName() == null) {
        compName = resolveName("START");
        link = scene.createProjectile(second(), 1);
        compName = TextUtils.replaceFirst(compName, "START", "FINISH");
        link.setName(compName);
        receiver.add(link);
      }
    }
  }
  
  @Override
  public Object getUserData() {
    ValueHolder decorData = (DecorAttachment)super.getUserData();
    // Writes the section ID into the holder returned by the superclass on every call.
    decorData.value = new Integer(sectionID);
    return decorData;
  }
  
  @Override
  protected void setBodyFilter(PhysicsWorld body) {
    super.setBodyFilter(body);
    
    // Intermediate links never pair, and a link that already has a partner is not paired again; if
    // no counterpart is found by name, nothing happens.
    if (sectionID != 2 && body != null && partner == null) {
      String myName = getName();
      String compName;
      // a start link pairs with the matching finish link and vice versa
      if (sectionID == 0) {
        compName = TextUtils.replaceFirst(myName, "START", "FINISH");
      }  else {
        compName = TextUtils.replaceFirst(myName, "FINISH", "START");
      }
      ChainLink link = (ChainLink)SceneNodes.findFirstByName(getSection().getActorGroup(), compName);
      if (link != null) {
        link(link);
        if (!getSection().hasTrackedItems()) {
          // The START link is always passed as the top, whichever end runs this.
          if (sectionID == 0) {
            layoutRope(this, link);
          } else {
            layoutRope(link, this);
          }
        }
      }
    }
  }
  
  @Override
  public Object copy() {
    // Of this class's fields, only sectionID is copied; partner, linked link, length and stretch
    // start unset.
    return new ChainLink(this);
  }
}
