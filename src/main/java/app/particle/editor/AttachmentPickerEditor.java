/*
 * Shows two pick buttons for the two attachment slots of the selected Connector. Pressing one
 * makes this panel the editor's active tool and records the slot in pickSlot. visit compares the
 * node it receives with the node already in that slot and passes it to the subclass's applyPick
 * only when they differ. Subclasses decide which nodes each slot accepts.
 */
package app.particle.editor;

import ads.loader.ListItemWidget;

import app.editor.PropertyPanel;

import app.effects.Connector;

import app.format.LiteralPart;

import app.scene.MenuScreen;

import app.scene5.SceneNode;

import app.ui.AbstractSceneEditor;
import app.ui.ItemVisitor;
import app.ui.ViewContext;

/**
 * Abstract editor for links between actors
 */
public abstract class AttachmentPickerEditor extends PropertyPanel implements ItemVisitor {
  /**
   * Slot chosen by the last pick-button press: 0 for the first field, 1 for the second. It
   * defaults to 0 and is read by visit.
   */
  private int pickSlot;
  private ListItemWidget firstPickField;
  private ListItemWidget secondPickField;

  /**
   * Creates the picker panel.
   */
  public AttachmentPickerEditor(MenuScreen v, int w, int h, ViewContext editor) {
    super(v, w, h, editor);
  }

  /**
   * Pick 0 is labelled "Pick Main" and any other value "Pick Attachment". A null entity passes a
   * null id, so a label can be built before any selection exists.
   */
  private String describePick(Connector entity, int pick) {
    return buildPickLabel(pick == 0 ? "Pick Main" : "Pick Attachment",
        (entity == null ? null : entity.getEntityID(pick)));
  }

  @Override
  public void onPrepare() {
    super.onPrepare();
    // Both fields exist even with no selection, because shouldDismiss compares against them.
    firstPickField = createLabelItem(new LiteralPart(describePick(null, 0)));
    secondPickField = createLabelItem(new LiteralPart(describePick(null, 1)));
    Connector selection = getPickedEntity();
    if (selection != null) {
      // The caption and both buttons appear only when a Connector is selected.
      addCaptionIfNeeded();
      firstPickField.setPart(new LiteralPart(describePick(selection, 0)));
      secondPickField.setPart(new LiteralPart(describePick(selection, 1)));
      addControl(firstPickField);
      addControl(secondPickField);
    }
  }

  @Override
  public boolean shouldDismiss(SceneNode control) {
    boolean done = super.shouldDismiss(control);
    if (!done) {
      if (control == firstPickField || control == secondPickField) {
        // modal
        AbstractSceneEditor panel = getEditor();
        commitIndex(0);
        panel.setActiveTool(this);
        // Recorded after the tool switch; visit reads it when a node arrives.
        pickSlot = control == firstPickField ? 0 : 1;
        done = true;
      }
    }
    return done;
  }

  @Override
  public void visit(SceneNode picked) {
    Connector selection = getPickedEntity();
    // Picking the node already in this slot is a no-op, so applyPick sees only real changes.
    if (selection.getAttach(pickSlot) != picked) {
      applyPick(picked, pickSlot);
    }
  }

  /**
   * Applies the picked item to the selected entity.
   */
  protected abstract void applyPick(SceneNode picked, int slot);

  /**
   * Returns the entity being edited by this panel.
   */
  protected final Connector getPickedEntity() {
    // A null selection is returned as null. A non-Connector selection throws ClassCastException.
    return (Connector) getSelectedObject();
  }

}
