package game.launcher;

import app.effects.FlockAgent;
import game.cards.CardGroupState;

/**
 * Agent slot of a weapon.
 */
public class WeaponSlot extends FlockAgent {

  /**
   * Constructor.
   * @param weapon     owning weapon
   * @param ammoList   card group state
   * @param typeX      passed to the parent constructor
   * @param vX         passed to the parent constructor
   */
  public WeaponSlot(AbstractWeapon weapon,
                    CardGroupState ammoList, int typeX, int vX) {
    // Each slot gets its own hand from the secondary cache.
    super(weapon, ammoList, ScriptedLevel.getSecondaryCache().createHand(), typeX, vX);
    setGroupId(0);
  }

  @Override
  protected void onNeighbourCount(int neighbours) {
    super.onNeighbourCount(neighbours);
    // Effect 26 fires on every neighbour count, after the parent has handled it.
    getOwner().getPathing().startSlot(26, 3);
  }

  static {
    // Runs once, when the class is first loaded.
    FlockAgent.setPickFlag(1000);
  }
}
