/*
 * An attachment picker whose slot 0 accepts only a PhysicsActor that has a body, and whose slot 1
 * accepts only a BehaviorSprite that is not a PhysicsActor. Any other pick is ignored.
 */
package app.particle.editor;

import app.effects.BehaviorSprite;
import app.effects.PhysicsActor;

import app.scene.MenuScreen;

import app.scene5.SceneNode;

import app.ui.ViewContext;

/**
 * Attachment editor linking a physics actor to another sprite.
 */
public class MainAttachmentEditor extends AttachmentPickerEditor {

  /**
   * Creates an editor for actor attachments.
   */
  public MainAttachmentEditor(MenuScreen v, int w, int h, ViewContext editor) {
    super(v, w, h, editor);
  }

  @Override
  protected void applyPick(SceneNode picked, int slot) {
    if (picked instanceof BehaviorSprite) {
      boolean isActor = picked instanceof PhysicsActor;
      // The two slots have disjoint rules, so a sprite can never qualify for both.
      if (((slot == 0) && isActor && (picked.getBody() != null))
          || ((slot == 1) && !isActor)) {
        getPickedEntity().setAttach(slot, (BehaviorSprite) picked);
      }
    }
  }

}
