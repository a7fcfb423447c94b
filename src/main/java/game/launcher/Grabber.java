package game.launcher;

import app.effects.AbstractEntityFactoryScene;
import app.effects.ActorBase;
import app.effects.BehaviorSprite;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.geom3d.BoundingBox;
import app.input.InputManager;
import app.pool.PooledItem;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;
import timing.TimedTask;

/**
 * Hook that can be tethered to a turret or grab a spinning projectile, and is moved by input.
 */
public class Grabber extends BehaviorSprite {
  private Turret tether;
  private SpinningProjectile grabbed;

  /**
   * Constructs a <tt>Grabber</tt> object.
   *
   * @param world World
   * @param delegateId Delegate ID
   * @param field Graphics field
   * @param parent Parent attachment
   * @param position Position
   */
  public Grabber(AbstractEntityFactoryScene world, int delegateId, int field,
      DecorAttachment parent, SceneNode position) {
    super(world, delegateId, field, parent);
    setAt(2, 128);
    initCapacity(1, false);
    setFirstChild(position);
    getOrCreateGroup().setDefaultFlags(319);
    // Starts disabled if active, without running the burst query.
    burstEffect(true);
  }

  /**
   * Aims hook at specified point.
   *
   * @param position Position to aim at in absolute world coordinates, or null to keep the current one
   */
  public void aimAt(final VecF3D position) {
    if (position != null) {
      getTransformSynced().setTranslationVec(position);
    }

    // The hook is enabled even when position is null, keeping its previous translation.
    setEnabledIfChanged(true);
  }

  /**
   * Releases currently held object.
   */
  public final void releaseAll() {
    releaseHold(false);
  }

  /**
   * Releases currently grabbed object, or detaches if tethered.
   *
   * @param discard Pass <tt>false</tt> to run the burst query at the hook position
   */
  public void releaseHold(boolean discard) {
    // Grabbing takes priority: a hook that is both grabbing and tethered only drops its object and
    // stays tethered.
    if (isGrabbing()) {
      clearGrab();
    } else if (isTethered()) {
      detach(false);
    }

    // Runs after every release, so the hook always ends disabled if it was active.
    burstEffect(discard);
  }

  /**
   * Disables the hook if it is active, running a query at the hook position first unless discarded.
   *
   * @param discard Pass <tt>false</tt> to run the query
   */
  public void burstEffect(boolean discard) {
    if (containsAny(1024)) {
      if (!discard) {
        ActorBase tower = getSection();
        // Every VecF3D.getTemp() in this class is followed by VecF3D.popTemp() on the same path; keep that
        // pairing when adding early returns.
        VecF3D position = VecF3D.getTemp();
        getHookPosition(position);
        // The query radius is half the bounds width times 1.25; a width of 8 gives 5.
        tower.sweepQueryResult(position,
            getBoundsNode().getSizeX() / 2f * 1.25f,
            20008, null);
        VecF3D.popTemp();
      }

      setEnabled(false);
    }
  }

  /**
   * Gets hook position for current frame
   *
   * @param vOut Hook position
   */
  protected void getHookPosition(VecF3D vOut) {
    getLocalTransform().getTranslation(vOut);
  }

  /**
   * Checks if hook is currently tethered to a turret
   *
   * @return Tethered if TRUE
   */
  public final boolean isTethered() {
    return tether != null;
  }

  /**
   * Checks if hook is currently holding a spinner
   *
   * @return Holding spinner if TRUE
   */
  public final boolean isGrabbing() {
    return grabbed != null;
  }

  /**
   * Tethers the hook to the specified turret
   *
   * @param val Turret to tether to
   * @param position Position to aim at in absolute world coordinates
   */
  public void attachTo(Turret val, VecF3D position) {
    tether = val;
    grabbed = null;
    aimAt(position);
    // Attaching drops any grabbed object and puts the section's physics object into mode 108.
    getSection().getCameraView().setMode(108);
  }

  protected void detach(boolean select) {
    if (select) {
      // With select, a fired SpinningProjectile is grabbed at once, keeping the current hook
      // position. Any other result is not held.
      PhysicsActor pickup = tether.fireByFlag(true);

      if (pickup instanceof SpinningProjectile) {
        grab((SpinningProjectile) pickup, null);
      }
    } else {
      tether.fireByFlag(false);
    }

    tether = null;
    SceneNode joint = getSection().getJointBody();

    // Mode 100 is restored only if the joint body is still in 108, so a mode set elsewhere since
    // then is left alone.
    if (joint.getMode() == 108) {
      joint.setMode(100);
    }
  }

  /**
   * Grabs spinner
   *
   * @param val Spinner to hold
   * @param position Position to aim at in absolute world coordinates
   */
  public void grab(SpinningProjectile val, VecF3D position) {
    grabbed = val;
    aimAt(position);
  }

  protected void clearGrab() {
    grabbed = null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onStateChanged(int delta) {
    super.onStateChanged(delta);
    TowerBase tower = (TowerBase) getSection();
    boolean flagActive = isTethered();

    if (flagActive || isGrabbing()) {
      InputManager input = InputManager.getInstance();
      float dx, dy;

      // 65538 wins over 65539, and 65536 over 65537, when both are pressed. Diagonals are not
      // normalised, so each axis moves the full step.
      if (input.isPressed(65538)) {
        dx = -1f;
      } else if (input.isPressed(65539)) {
        dx = 1f;
      } else {
        dx = 0f;
      }

      if (input.isPressed(65536)) {
        dy = 1f;
      } else if (input.isPressed(65537)) {
        dy = -1f;
      } else {
        dy = 0f;
      }

      final Transform transform = getTransformSynced();

      if ((dx != 0f) || (dy != 0f)) {
        // 30 units per second at time scale 1. A 33 ms frame moves 0.99 units.
        final float move = getSection().getScaledSpeed() * delta / 1000f * 30f;
        final BoundingBox box = tower.getBoundsNode();
        final VecF3D position = VecF3D.getTemp();
        transform.getTranslation(position);
        position.x += dx * move;
        position.y += dy * move;
        // The new position passes through the tower's bounds before it is written back.
        box.lerpPoint(position);
        transform.setTranslationVec(position);
        VecF3D.popTemp();
      }

      if (flagActive) {
        final int remaining =
            getOwner().getContext().getInputManager().getTimeSince(65540);

        // Integer.MIN_VALUE is treated like a time still below the reload ticks, so the hook keeps
        // pulsing.
        if ((remaining == Integer.MIN_VALUE) || (remaining < tower.getReloadTicks())) {
          // pulse the hook scale once per second
          final float frac = (float) (getElapsed() % 1000) / 1000;
          final float scale = (float) Math.sin(frac * 6.2831855f) * 0.1f + 1f;
          transform.setScaleXY(scale);
        } else {
          // Past the reload ticks, the tethered hook detaches without picking anything up and runs
          // the burst query.
          releaseAll();
        }
      }
    }
  }

  @Override
  public void onEvent(final PooledItem task) {
    final SceneEntity tower = getSection();

    // Only live TimedTasks are handled, and only while the section has no children.
    if (!task.free && !tower.hasChildren() && (task instanceof TimedTask)) {
      TimedTask eventTask = (TimedTask) task;

      if (task.index == 1) {
        if (eventTask.depth == 65540) {
          if (!isGrabbing()) {
            return;
          }

          VecF3D position = VecF3D.getTemp();
          getHookPosition(position);
          // The result is ignored: the grab ends whether or not the projectile accepts.
          grabbed.accepts(position);
          clearGrab();
          VecF3D.popTemp();
        } else if (eventTask.depth == 65541) {
          releaseAll();
        } else {
          return;
        }
      } else if (task.index == 2) {
        if ((eventTask.depth == 65540) && isTethered()) {
          // Below the spec's max events, the hook detaches and picks up; otherwise it just
          // releases.
          if (eventTask.getElapsed() < eventTask.getOwner().getMaxPressDuration()) {
            detach(true);
          } else {
            releaseAll();
          }
        } else {
          return;
        }
      } else {
        return;
      }

      // Every unhandled case returns earlier, so the payload is set only when this grabber acted.
      task.setPayload(this);
    }
  }
}
