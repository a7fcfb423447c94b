/*
 * Base for bodies loaded into an ammo launcher, driven by a mode state machine. Entering the
 * launcher sets mode 100 with a 2000-tick delay. onStateChanged counts that delay down, then
 * requests a path to the controller's solid-body index, stores the returned ticks and switches to
 * mode 101, which goes back to 100 with a 5000-tick delay once that time has elapsed. While onStay
 * reports the body inside, the machine pauses; launching sets mode 2 and routes toward the
 * alternate index.
 */
package game.launcher;

import ads.request.PathWalker;
import app.effects.AbstractEntityFactoryScene;
import app.effects.ActorBase;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.effects.PhysicsSprite;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;
import game.cards.Indexed;

/**
 * Superclass for bodies that can be used with an ammo launcher.
 */
public abstract class LaunchBody extends PhysicsSprite
    implements ProjectileListener, Indexed {
  /** Result buffer for path requests */
  private final static int[] outBuf = new int[1];
  private boolean held;
  private int delayTicks;
  /** Assigned group */
  private int group;

  /**
   * Implementation constructor
   *
   * @param world World
   * @param delegateId Delegate ID
   * @param field Graphics field
   * @param parent Parent attachment
   * @param position Position
   */
  public LaunchBody(final AbstractEntityFactoryScene world, int delegateId, int field,
      final DecorAttachment parent, final SceneNode position) {
    super(world, delegateId, field, parent, position);
    setGroup(-1);
  }

  /**
   * Copy constructor
   *
   * @param src Source object
   */
  public LaunchBody(LaunchBody src) {
    super(src);
    // Only the group is copied; held and delayTicks start at their defaults in the copy.
    setGroup(src.group);
  }

  protected final ScalableBody getController() {
    return (ScalableBody) getSpriteInfo();
  }

  protected final boolean isBusy() {
    switch (getMode()) {
      case 100:
      case 101: {
        return true;
      }

      default: {
        return false;
      }
    }
  }

  /**
   * Sets ID of assigned group
   *
   * @param id Group ID, or -1 to remove membership
   */
  public void setGroup(int id) {
    group = id;
  }

  public boolean isDetachable() {
    return false;
  }

  /**
   * Gets ID of assigned group
   *
   * @return ID, or -1 if not assigned
   */
  @Override
  public final int index() {
    return group;
  }

  @Override
  public void onEnter(final AmmoLauncher launcher, final PhysicsActor actor, boolean inside) {
    if (inside) {
      setMode(100);
      delayTicks = 2000;
    } else {
      getWorld2().clearPath();
      setMode(0);
    }
  }

  @Override
  public void onExit(final AmmoLauncher launcher, final PhysicsActor actor) {
    // no-op
  }

  @Override
  protected void onStateChanged(int delta) {
    super.onStateChanged(delta);

    if (getSection().containsAnyAt(3, 128)) {
      return;
    }

    // Idle modes and a held body do nothing here. A delay that drops below zero is clamped to 0,
    // so the path request always waits for a later frame.
    if (!isBusy() || held) {
      return;
    } else if (getMode() == 101) {
      // moving along path
      if (getElapsed() >= delayTicks) {
        setMode(100);
        delayTicks = 5000;
      }
    } else if (delayTicks > 0) {
      // count down delay
      delayTicks -= delta;

      if (delayTicks < 0) {
        delayTicks = 0;
      }
    } else {
      Grid3D goal = getController().getSolidBody();

      if ((goal != null) && (goal.index != -1)) {
        PathWalker pw = getWorld2();
        final int[] out = outBuf;
        // The path call writes its duration into the one-element buffer. outBuf is static and
        // shared by all instances, so the value is read right after the call.
        pw.moveToEntityRef(goal.index, 2, false, out);
        delayTicks = out[0];
        setMode(101);
      }
    }
  }

  @Override
  public void onStay(final AmmoLauncher launcher, final PhysicsActor actor, boolean inside) {
    this.held = inside;

    if (inside) {
      getWorld2().clearPath();
    } else {
      delayTicks = 2000;
    }

    if (getMode() != 100) {
      setMode(100);
    }
  }

  @Override
  public void applyKnockback(float top, float side, float total) {
    super.applyKnockback(top, side, total);
    // Example: top 3, side 1, total 10 gives a top ratio of 0.3 (>= 0.25), a combined ratio of 0.4
    // (> 0.25) and a side ratio of 0.1 (<= 0.25), so both flags are true.
    boolean topFlag = top / total >= 0.25f;
    boolean sideFlag = false;

    if (topFlag) {
      float diagFlag = (top + side) / total;

      if ((diagFlag > 0.25f)
          && ((side / total) <= 0.25f)) {
        sideFlag = true;
      }
    }

    BlockTypes.launchBest(this, topFlag, sideFlag);
  }

  @Override
  public void onLaunched(final AmmoLauncher launcher, final PhysicsActor target,
      final VecF3D intersection, final float strength) {
    setFlippedMarkers(true);
    setMode(2);
    Grid3D goal = getController().getSolidBody();

    if ((goal != null) && (goal.altIndex != -1)) {
      getWorld2().moveToEntityRef(goal.altIndex, 2, false, null);
    }
  }

  @Override
  public void onRemove(AmmoLauncher launcher) {
    // no-op
  }

  @Override
  protected void onPhysicsStateChanged(ActorBase world, boolean enabled, boolean on) {
    super.onPhysicsStateChanged(world, enabled, on);

    // Bodies carrying flag 8388608 skip this removal. Otherwise a launched body that turns off and
    // is not auto-targeting is taken out of the section's slots; the world must be a TowerBase for
    // the cast.
    if ((getMode() == 2) && !containsAny(8388608)) {
      TowerBase section = (TowerBase) world;

      if (!on && !isAutoTarget() && section.containsSlot(this)) {
        section.removeNodeSlot(this);
      }
    }
  }
}
