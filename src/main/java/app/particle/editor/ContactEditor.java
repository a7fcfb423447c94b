/*
 * Edits the contact settings of the selected PhysicsActor. Tangent velocity is always shown.
 * Target flag, strength and score are shown only when the actor's flag word contains the matching
 * bit. onPrepare creates all four widgets, loads their values and adds the applicable ones.
 * shouldDismiss writes the activated widget's value back and reports it as handled.
 * PathFollowEditor builds on this panel and calls both methods first.
 */
package app.particle.editor;

import ads.loader.ListItemWidget;
import ads.render.WordFlags;

import app.editor.PropertyPanel;

import app.effects.PhysicsActor;

import app.format.BoundedFloatPart;
import app.format.BoundedIntPart;
import app.format.LiteralPart;
import app.format.PrefixedIntListPart;

import app.resid.StringTable;

import app.scene.MenuScreen;

import app.scene5.SceneNode;

import app.ui.ViewContext;

/**
 * Editor panel for the contact properties of a physics actor.
 */
public class ContactEditor extends PropertyPanel {

  private ListItemWidget targetField;
  private ListItemWidget strengthField;
  private ListItemWidget scoreField;
  private ListItemWidget tangentVelocityField;

  /**
   * Creates this control using the supplied world/layout context.
   * @param w Width of the drawing area.
   * @param h Height of the drawing area.
   */
  public ContactEditor(MenuScreen v, int w, int h, ViewContext editor) {
    super(v, w, h, editor);
  }

  /**
   * Returns the contact entity being edited.
   */
  protected final PhysicsActor getContact() {
    // A null selection returns null, which onPrepare checks. Any other non-PhysicsActor selection
    // throws ClassCastException.
    return (PhysicsActor) getSelectedObject();
  }

  /**
   * Sets or clears the target flag for a contact.
   */
  protected void setContactFlag(PhysicsActor entity, boolean flag) {
    // The target flag is one bit in the actor's flag word. onPrepare tests the same constant to
    // show its current state.
    entity.assign(33554432, flag);
  }

  /**
   * Creates and displays control widgets.
   */
  @Override
  public void onPrepare() {
    super.onPrepare();
    StringTable strings = getSceneContext().getStringTable();
    targetField = createLabelItem(new PrefixedIntListPart(strings,
        new LiteralPart("Target: %0"),
        getAllowedIds()));
    // Strength covers 1..100 with 100 entries, one per whole value.
    strengthField = createLabelItem(new BoundedIntPart("Strength: %0", 1, 100, 100));
    // Score covers 0..10000 with 10 * 100 + 1 = 1001 entries.
    scoreField = createLabelItem(new BoundedIntPart("Score: %0", 0, 10 * 1000,
        10 * 100 + 1));
    // Tangent velocity covers -10..10 with 10 * 4 + 1 = 41 entries.
    tangentVelocityField = createLabelItem(new BoundedFloatPart(
        "Contact Tangent Velocity: %0", -10, 10, 10 * 4 + 1));
    PhysicsActor entity = getContact();
    if (entity != null) {
      // 3584 is 2048 + 1024 + 512, so the extra caption is added whenever any of the three
      // optional controls below will be shown.
      WordFlags bits = entity;
      addCaptionIfNeeded();
      tangentVelocityField.selectByOffset(entity.getContactTangentVelocity());
      addControl(tangentVelocityField);
      if (bits.containsAny(3584)) {
        addCaption();
      }
      if (bits.containsAny(2048)) {
        targetField.setValue(
          entity.containsAny(33554432) ? 1 : 0);
        addControl(targetField);
      }
      if (bits.containsAny(1024)) {
        // Strength is truncated to an int to pick its page.
        strengthField.selectPage((int) entity.
            getStrength());
        addControl(strengthField);
      }
      if (bits.containsAny(512)) {
        scoreField.selectPage(entity.
            getScoreValue());
        addControl(scoreField);
      }
    }
  }


  /**
   * Applies control changes to the selected contact entity.
   */
  @Override
  protected boolean shouldDismiss(SceneNode item) {
    boolean done = super.shouldDismiss(item);
    if (!done) {
      PhysicsActor contact = getContact();
      if (item == targetField) {
        // The flag is taken from whether the list has a selection and is written through
        // setContactFlag.
        setContactFlag(contact, targetField.hasSelection());
      } else if (item == strengthField) {
        // Strength and score are written as whole values from the current extent; tangent velocity
        // as a float.
        contact.setStrength(strengthField.getCurrentExtent());
      } else if (item == scoreField) {
        contact.setScore(scoreField.getCurrentExtent());
      } else if (item == tangentVelocityField) {
        contact.setContactTangentVelocity(tangentVelocityField.getCurrentScale());
      } else {
        // Items outside this panel fall through unhandled for subclasses such as PathFollowEditor.
        return done;
      }
      done = true;
    }
    return done;
  }

}
