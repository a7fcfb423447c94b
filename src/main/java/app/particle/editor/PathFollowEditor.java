/*
 * Extends ContactEditor with path-follow and rotate settings, shown only for a contact whose body
 * definition index is 2. onPrepare reads the actor's PATH_FOLLOW and ROTATE behaviours without
 * creating them, and uses zero defaults when either is absent. shouldDismiss creates a behaviour
 * on its first edit, then writes the value. The path field starts a pick, and visit stores the
 * picked node's name as the path id. Speed is scaled by getScale(), and rotation is converted
 * between radians and whole degrees.
 */
package app.particle.editor;

import com.nornetor.jmes.math.physics.PhysicsBody;

import ads.loader.ListItemWidget;

import app.effects.PathFollowBehavior;
import app.effects.PhysicsActor;
import app.effects.RotateBehavior;

import app.format.BoundedFloatPart;
import app.format.BoundedIntPart;
import app.format.FormatPart;
import app.format.IntListPart;
import app.format.LiteralPart;
import app.format.PrefixedIntListPart;

import app.math.MathUtil;

import app.resid.StringTable;

import app.scene.MenuScreen;

import app.scene5.SceneNode;

import app.ui.AbstractSceneEditor;
import app.ui.ItemVisitor;
import app.ui.ViewContext;

/**
 * Editor panel for the path-follow and rotate behaviours of a contact.
 */
public class PathFollowEditor extends ContactEditor implements ItemVisitor {

  private ListItemWidget pathField;
  private ListItemWidget pathFollowCheck;
  private ListItemWidget speedField;
  private ListItemWidget offsetField;
  private ListItemWidget rotateModeField;
  private ListItemWidget rotationField;

  /**
   * String ids for the two rotate-mode entries. The chosen list position is stored as the
   * rotator's turns.
   */
  private final int[] modeStringIds = {1667460207, 1668050787};

  /**
   * Creates a path-follow editor panel.
   */
  public PathFollowEditor(MenuScreen v, int w, int h, ViewContext editor) {
    super(v, w, h, editor);
  }

  /**
   * Returns the path follower layer for the selected contact.
   */
  protected final PathFollowBehavior getPathFollower(boolean create) {
    PhysicsActor contact = getContact();
    // With create false the result may be null, which onPrepare checks. shouldDismiss passes true
    // and uses the result without a check.
    return (PathFollowBehavior) contact.findBehavior("PATH_FOLLOW", create);
  }

  /**
   * Returns the rotation layer for the selected contact.
   */
  protected final RotateBehavior getRotator(boolean create) {
    PhysicsActor contact = getContact();
    // Like getPathFollower, this returns null when create is false and no ROTATE behaviour exists.
    return (RotateBehavior) contact.findBehavior("ROTATE", create);

  }

  @Override
  public void onPrepare() {
    super.onPrepare();
    StringTable strings = getSceneContext().getStringTable();
    pathField = createLabelItem(FormatPart.EMPTY);
    pathFollowCheck = createLabelItem(new PrefixedIntListPart(strings,
        new LiteralPart(strings.getString(1819242352)
        + " : %0"), getAllowedIds()));
    // Speed covers 1..50 with 50 entries; values are divided by getScale() for display.
    speedField = createLabelItem(new BoundedFloatPart("Speed : %0", 1, 50, 50));
    // Start offset covers 0..1 with 10 * 10 + 1 = 101 entries and is stored unscaled.
    offsetField = createLabelItem(new BoundedFloatPart("Offset : %0", 0, 1, 10 * 10 + 1));
    rotateModeField = createLabelItem(new IntListPart(strings, modeStringIds));
    // Rotation covers 0..720 with 721 entries, one per whole degree per second.
    rotationField = createLabelItem(new BoundedIntPart("Rotation (degrees/sec) : %0", 0, 720, 721));
    SceneNode entity = getContact();
    if (entity != null) {
      PhysicsBody layer = entity.getBody();
      // Other contacts get only the base ContactEditor controls. shouldDismiss still matches these
      // unadded widgets by identity.
      if (layer != null && layer.getDefinition().index == 2) {
        PathFollowBehavior pathFollower = getPathFollower(false);
        String pathId;
        boolean looping;
        float speed;
        float startOffset;
        if (pathFollower != null) {
          pathId = pathFollower.getPathId();
          looping = pathFollower.isLooping();
          // Speed is stored multiplied by getScale(); shouldDismiss multiplies again on write.
          speed = pathFollower.getSpeed() / getScale();
          startOffset = pathFollower.getStartOffset();
        } else {
          pathId = null;
          looping = false;
          speed = 0;
          startOffset = 0;
        }
        pathField.setPart(new LiteralPart(buildPickLabel("Path", pathId)));
        // Looping is shown as position 1 and read back as any nonzero position.
        pathFollowCheck.setValue(looping ? 1: 0);
        speedField.selectByOffset(speed);
        offsetField.selectByOffset(startOffset);
        addCaptionIfNeeded();
        addControl(pathField);
        addControl(pathFollowCheck);
        addControl(speedField);
        addControl(offsetField);

        RotateBehavior rotator = getRotator(false);
        int state;
        float degrees;
        // For example, 3.14159 rad/s becomes 180 after conversion and rounding, and 20 rad/s gives
        // about 1146 and is clamped to 720.
        if (rotator != null) {
          state = rotator.getTurns();
          degrees = rotator.getAngularSpeed();
        } else {
          state = 0;
          degrees = 0;
        }
        // radians per second to whole degrees per second, clamped to the field range
        int value = MathUtil.clampInt((int)
          MathUtil.roundHalfAway(degrees * 57.295776f / 1), 0, 720);

        // Mode and rotation are set from the possibly defaulted values, so a contact with no
        // rotator shows mode 0 at 0 degrees.
        rotateModeField.setValue(state);
        rotationField.setValue(value);
        addCaptionIfNeeded();
        addControl(rotateModeField);
        addControl(rotationField);
      }
    }
  }

  @Override
  protected boolean shouldDismiss(SceneNode item) {
    boolean done = super.shouldDismiss(item);
    if (!done) {
      if (item == pathField) {
        // modal
        AbstractSceneEditor panel = getEditor();
        commitIndex(0);
        // Makes this panel the active tool; visit then stores the chosen path.
        panel.setActiveTool(this);
      } else if (item == pathFollowCheck) {
        PathFollowBehavior pathFollower = getPathFollower(true);
        pathFollower.setLooping(pathFollowCheck.getPosition() != 0);
      } else if (item == speedField) {
        PathFollowBehavior pathFollower = getPathFollower(true);
        pathFollower.setSpeed(speedField.getCurrentScale() * getScale());
      } else if (item == offsetField) {
        PathFollowBehavior pathFollower = getPathFollower(true);
        pathFollower.setStartOffset(offsetField.getCurrentScale());
        // initPath is called only after a start-offset change, once the new offset is set.
        pathFollower.initPath();
      } else if (item == rotateModeField) {
        getRotator(true).setTurns(rotateModeField.getPosition());
      } else if (item == rotationField) {
        // Whole degrees back to radians: 180 * 0.017453292 is about 3.1416.
        getRotator(true).setAngularSpeed(rotationField.getCurrentExtent() * 0.017453292f);
      } else {
        return done;
      }
      done = true;
    }
    return done;

  }

  @Override
  public void visit(SceneNode item) {
    // Only nodes whose id is 2007 are taken as paths; all others are ignored.
    if (item.getId() == 2007) {
      // Creates the follower if needed, then stores the node's getName2() as the path id.
      getPathFollower(true)
          .setPathId(item.getName2());
    }
  }

}
