package app.particle.editor;

import com.nornetor.jmes.math.physics.PhysicsJoint;

import app.effects.Connector;
import app.effects.PhysicsActor;

import app.scene.MenuScreen;

import app.scene5.SceneNode;

import app.ui.ViewContext;

/**
 * Abstract picker that attaches physics actors to the two slots of a joint.
 */
public abstract class JointPickerEditor extends AttachmentPickerEditor {

  /**
   * Creates this control using the supplied world/layout context.
   */
  public JointPickerEditor(MenuScreen v, int w, int h, ViewContext editor) {
    super(v, w, h, editor);
  }

  @Override
  protected void applyPick(SceneNode picked, int slot) {
    // Ignores picks that are not physics actors or that have no body.
    if (picked instanceof PhysicsActor &&
        picked.getBody() != null) {
      Connector selection = getPickedEntity();
      int pickIndex = PhysicsJoint.otherIndex(slot);
      // an actor may only occupy one slot
      if (selection.getAttach(pickIndex) == picked) {
        selection.setAttach(pickIndex, null);
      }
      // Set even when unchanged; the base visit already skips a repeat pick in the same slot.
      selection.setAttach(slot, (PhysicsActor) picked);
    }
  }

}
