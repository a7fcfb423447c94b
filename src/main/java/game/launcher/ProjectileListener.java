package game.launcher;

import app.effects.PhysicsActor;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Listener for launcher events
 */
public interface ProjectileListener {
  /**
   * Event when an element enters
   *
   * @param source        event source
   * @param targetElement element
   * @param triggered     event flag
   */
  void onEnter(AmmoLauncher source, PhysicsActor targetElement, boolean triggered);

  /**
   * Event when an element exits
   *
   * @param  source  event source
   * @param targetElement element
   */
  void onExit(AmmoLauncher source, PhysicsActor targetElement);

  /**
   * Event when an element stays
   *
   * @param source        event source
   * @param targetElement element
   * @param triggered     event flag
   */
  void onStay(AmmoLauncher source, PhysicsActor targetElement, boolean triggered);

  /**
   * Event when an element is launched.
   *
   * @param source        event source
   * @param ammo          launched element
   * @param at            launch direction
   * @param v             launch velocity
   */
  void onLaunched(AmmoLauncher source, PhysicsActor ammo, VecF3D at, float v);

  /**
   * Takes only the source; no element or position is passed.
   */
  void onRemove(AmmoLauncher source);
}
