package game.launcher;

import ads.util.IntBlockList;
import app.effects.DecorAttachment;
import app.effects.FlockAgent;
import app.effects.ScalableSprite;
import app.effects.SceneBehavior;
import app.scene5.SceneNode;
import game.cards.CardSpec;

/**
 * Launch body whose group is set to the clip size of its type.
 */
public class ClipPickup extends LaunchBody {
  /**
   * Returns the card table used for clip sizes
   * @return card table
   */
  protected static CardSpec getAmmoTable() {
    // Clip sizes and bonuses are both read from the primary cache.
    return ScriptedLevel.getPrimaryCache();
  }

  /**
   * Returns clip size for the given index
   * @param bodyIndex index
   * @return clip size
   */
  public static int getClipSize(int bodyIndex) {
    return getAmmoTable().rotate(bodyIndex);
  }


  /**
   * Returns ammo bonus for the given index
   * @param bodyIndex index
   * @return bonus value
   */
  public static int getClipBonus(int bodyIndex) {
    return getAmmoTable().reducePeriod(bodyIndex);
  }


  /**
   * Copy constructor.
   * @param clipPickup ammo body to copy
   */
  public ClipPickup(ClipPickup clipPickup) {
    super(clipPickup);
  }

  /**
   * Constructor setting the group to the clip size of typeX.
   *
   * @param stage     target scene
   * @param bodyIndex body index
   * @param typeX     type used for the clip size
   * @param body      decor attachment
   * @param node      parent node
   */
  public ClipPickup(WorldScene stage, int bodyIndex, int typeX, DecorAttachment body, SceneNode node) {
    super(stage, bodyIndex, typeX, body, node);
    // The group comes from typeX, not from bodyIndex.
    setGroup(getClipSize(typeX));
  }

  /**
   * The scaling sprite that shows the card's group size, when the card's node is one.
   */
  private ScalableSprite getScaleSprite() {
    SceneNode root = getRootNode();
    return root instanceof ScalableSprite ? (ScalableSprite) root : null;
  }

  @Override
  public void applyKnockback(float vx, float vy, float vz) {
    super.applyKnockback(vx, vy, vz);
    ScalableSprite sprite = getScaleSprite();
    // The sprite is optional; without one, only the parent knockback applies.
    if (sprite != null)
      sprite.setScaleFromRatio(vx, vy, vz);
  }

  /**
   * Returns a copy.
   * @return copy
   */
  @Override
  public Object copy() {
    return new ClipPickup(this);
  }

  @Override
  public void onBodyContact(SceneBehavior actor) {
    super.onBodyContact(actor);
    ScalableSprite sprite = getScaleSprite();
    if (sprite != null) {
      // Assumes every contacting actor is a FlockAgent.
      FlockAgent agent = (FlockAgent) actor;
      IntBlockList list = agent.getFilter().getCards();
      int num = list.size();
      // Uses the agent's full card count only when its cards include this body's index; otherwise
      // it reports 1.
      if (!list.contains(index()))
        num = 1;
      sprite.onScaleChanged(num);
    }
  }
}
