/*
 * Edits a MotorHinge's angle limits and motor settings through six list widgets. onPrepare always
 * creates every widget, but adds them to the panel only when a hinge is picked, after loading
 * their values from it. The hinge stores angles and motor speed in radians, and they are shown in
 * degrees. When a control is activated, shouldDismiss first lets the inherited picker handle its
 * two pick fields. Otherwise it writes the matching widget's value back to the hinge and reports
 * the event as handled.
 */
package app.particle.editor;

import ads.loader.ListItemWidget;

import app.effects.ActorBase;
import app.effects.MotorHinge;

import app.format.BoundedFloatPart;
import app.format.LiteralPart;
import app.format.PrefixedIntListPart;

import app.resid.StringTable;

import app.scene.MenuScreen;

import app.scene5.SceneNode;

import app.ui.ViewContext;

/**
 * Editor panel for hinge angle limits and motor settings.
 */
public class AngleConstraintEditor extends JointPickerEditor  {
  /**
   * Yes/no list: the hinge's flag is shown as position 1 for constrained and 0 for free, and any
   * nonzero position is read back as constrained.
   */
  private ListItemWidget constrainedField;
  private ListItemWidget angleMinField;
  private ListItemWidget angleMaxField;
  private ListItemWidget motorEnabledField;
  private ListItemWidget motorSpeedField;
  private ListItemWidget motorTorqueField;

  /**
   * Creates this control using the supplied world/layout context.
   */
  public AngleConstraintEditor(MenuScreen v, int w, int h, ViewContext editor) {
    super(v, w, h, editor);
  }

  /**
   * Creates and displays control widgets.
   *
   */
  @Override
  public void onPrepare() {
    super.onPrepare();
    // Create widgets.
    StringTable strings = getSceneContext().getStringTable();

    constrainedField = createLabelItem(new PrefixedIntListPart(strings,
        new LiteralPart("Angle Constrained : %0"), getAllowedIds()));
    // 180 * 2 + 1 gives 361 entries across -180..180, one for each whole degree.
    angleMinField = createLabelItem(new BoundedFloatPart("Angle Min : %0", -180,
        180, 180 * 2 + 1));
    angleMaxField = createLabelItem(new BoundedFloatPart("Angle Max : %0", -180,
        180, 180 * 2 + 1));
    motorEnabledField = createLabelItem(new PrefixedIntListPart(strings,
        new LiteralPart("Motor enabled : %0"), getAllowedIds()));
    // With integer arithmetic, 720 * 2 / 5 + 1 = 1440 / 5 + 1 = 289 entries across -720..720
    // deg/s.
    motorSpeedField = createLabelItem(new BoundedFloatPart(
        "Motor Speed (deg/s) : %0", -720, 720, 720 * 2 / 5 + 1));
    // The torque range scales with the level actor's width. The cast throws ClassCastException
    // unless getLevelData() returns an ActorBase.
    float scale = ((ActorBase) getLevelData()).getWidth();
    motorTorqueField = createLabelItem(new BoundedFloatPart(
      "Motor Torque Max : %0", 0 * scale, 500 * scale, 500 + 1));
    // The cast requires the selected Connector to be a MotorHinge. A null selection stays null and
    // skips the block below.
    MotorHinge hinge = (MotorHinge) getPickedEntity();
    // With no hinge, the widgets still exist but are never added. shouldDismiss can still compare
    // against them.
    if (hinge != null) {
      constrainedField.setValue(hinge.isAngleConstrained() ? 1 : 0);
      // Angles and motor speed are stored in radians and shown in degrees; shouldDismiss converts
      // back with toRadians.
      setRotationDegrees(angleMinField, hinge.getAngleMin());
      setRotationDegrees(angleMaxField, hinge.getAngleMax());
      addControl(constrainedField);
      addControl(angleMinField);
      addControl(angleMaxField);
      motorEnabledField
          .setValue(hinge.isMotorEnabled() ? 1 : 0);
      setRotationDegrees(motorSpeedField, hinge.getMotorSpeed());
      // Torque is shown as stored, without the degree conversion used for the other fields.
      motorTorqueField.selectByOffset(hinge.getMotorTorque());
      addControl(motorEnabledField);
      addControl(motorSpeedField);
      addControl(motorTorqueField);
    }
  }


  /**
   * Applies control changes to the selected hinge.
   */
  @Override
  public boolean shouldDismiss(SceneNode item) {
    // The base class handles the two pick fields. Only items it leaves unhandled reach the hinge
    // updates below.
    boolean done = super.shouldDismiss(item);
    if (!done) {
      MotorHinge hinge = (MotorHinge) getPickedEntity();
      if (item == constrainedField) {
        hinge.setAngleConstrained(constrainedField.getPosition() != 0);
      } else if (item == angleMinField) {
        hinge.setAngleMin(toRadians(angleMinField));
      } else if (item == angleMaxField) {
        hinge.setAngleMax(toRadians(angleMaxField));
      } else if (item == motorEnabledField) {
        hinge.setMotorEnabled(motorEnabledField.getPosition() != 0);
      } else if (item == motorSpeedField) {
        hinge.setMotorSpeed(toRadians(motorSpeedField));
      } else if (item == motorTorqueField) {
        hinge.setMotorTorque(motorTorqueField.getCurrentScale());
      } else {
        // An unrecognised item returns false without touching the hinge.
        return done;
      }
      // Reached only after one of the six setters ran.
      done = true;
    }
    return done;
  }

}
