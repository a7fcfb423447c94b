package game.launcher;

import ads.util.AbstractBlockList;
import ads.util.ObjectBlockList;
import app.effects.DecorAttachment;
import app.effects.RotateToVelocityBehavior;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Base launcher with a list of stored launch items.<p>
*/
public abstract class AbstractLauncher extends LaunchBody implements PointPredicate {
  private ObjectBlockList slots;

  public AbstractLauncher(AbstractLauncher other) {
    super(other);
    // The copy gets a list from ObjectBlockList.copyOf, not the other launcher's list.
    slots = ObjectBlockList.copyOf(other.slots);
  }

  public AbstractLauncher(WorldScene stage, int typeX, int typeY,
                          DecorAttachment body, SceneNode node) {
    super(stage, typeX, typeY, body, node);
    // Called from the constructor, so subclass field initializers have not run yet when
    // createSlots executes.
    slots = createSlots();
    set(1 << 23);
    setRange(3);
    addBehavior(new RotateToVelocityBehavior());
  }

  protected abstract ObjectBlockList createSlots();

  protected abstract void fire();

  protected boolean canFireNow() {
    return hasSlotsReady();
  }

  protected final ObjectBlockList getSlots() {
    return slots;
  }

  /**
   * Returns true if this launcher has items available.
   * @return true if this launcher has items available
   */
  protected final boolean hasSlotsReady() {
    // Flag bit 21 blocks firing; a null slot list counts as empty.
    return !containsAny(1 << 21) && getSlotCount() > 0;
  }

  /**
   * Number of launcher items remaining
   * @return launcher item count
   */
  protected final int getSlotCount() {
    AbstractBlockList list = slots;
    return list == null ? 0 : list.size();
  }

  /**
   * Returns true if this launcher can fire now
   * @return true if this launcher can fire now
   */
  @Override
  public boolean isAutoTarget() {
    return canFireNow();
  }

  /**
   * Fires if possible
   * @param from	position in world coordinates
   * @return true if fired
   */
  @Override
  public boolean accepts(VecF3D from) {
    // The position is ignored; fire runs only when canFireNow allows it.
    if (canFireNow()) {
      fire();
      return true;
    }
    else
      return false;
  }
}
