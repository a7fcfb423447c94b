/*
 * A list panel whose primary layer gets a title label and a wrapping alternate layout.
 * addTypeChooser and addKinematicChooser can add optional "type" and "Kinematic" items. Choosing a
 * type moves the list's selected index straight away. Choosing Kinematic only arms
 * kinematicPending. The next item event then sets layer 2 on its item if that item is a
 * DecorAttachment, and clears the flag either way.
 */
package app.particle.editor;

import ads.item.TextLabel;

import ads.loader.ItemData;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;

import app.effects.DecorAttachment;

import app.format.FormatPart;
import app.format.StringChoicePart;

import app.layout.SceneRenderer;

import app.scene.ContainerScene;
import app.scene.MenuScreen;

import app.scene5.SceneNode;

import app.ui.ListPanel;
import app.ui.ViewContext;

import ui.layout.WrapLayout;

/**
 * List panel offering a type chooser and a kinematic option.
 */
public class BodyPropertiesEditor extends ListPanel {

  private ListItemWidget typeField;
  private ListItemWidget kinematicField;
  /**
   * Set by shouldDismiss when Kinematic is chosen and consumed by the very next fireItemEvent.
   */
  private boolean kinematicPending;

  /**
   * Creates the panel.
   */
  public BodyPropertiesEditor(MenuScreen v, int w, int h, ViewContext editor) {
    super(v, w, h, editor);
  }

  @Override
  protected void fireItemEvent(int itemX, int eventId, Object item) {
    // The flag is one-shot. It is cleared even when the item is not a DecorAttachment, so such an
    // event cancels the pending change.
    if (kinematicPending) {
      if (item instanceof DecorAttachment) {
        DecorAttachment decor = (DecorAttachment) item;
        decor.layer = 2;
      }
      kinematicPending = false;
    }
    // The layer change is made before the event is passed on to ListPanel.
    super.fireItemEvent(itemX, eventId, item);
  }

  @Override
  protected SceneNode createExtraNode() {
    SceneRenderer renderer = getSceneContext();
    SlotHolder comboBox = getPrimaryLayer();
    // text
    TextLabel text = renderer.getText();
    WrapLayout wrap = (WrapLayout) getSceneContext().newObject(24);
    // The same renderer-created text label becomes the combo box title, drawn with the overlay
    // image slot and the container line colour.
    wrap.setWrapParams(0, 10, 1, 10);
    wrap.initCapacity(32, true);
    comboBox.setAltItem(wrap);
    text.attach(FormatPart.EMPTY, getOverlayImageSlot());
    text.setChannel(0, ContainerScene.lineColor);
    comboBox.setTitleNode(text);
    return comboBox;
  }

  /**
   * Each label from getLabels() becomes one choice. The chosen position is later used directly as
   * the list's selected index.
   */
  public void addTypeChooser() {
    SlotHolder comboBox = getPrimaryLayerSet();
    String[] labels = getLabels();
    ItemData item = new ItemData(new StringChoicePart(labels));
    ListItemWidget c = createEffectInternal(1, item);
    comboBox.addItem(c);
    typeField = c;
  }

  /**
   * Adds a single literal item. Activating it changes nothing right away; it only arms
   * kinematicPending.
   */
  public void addKinematicChooser() {
    UiScene renderer = getSceneContext();
    SlotHolder comboBox = getPrimaryLayerSet();
    ListItemWidget c = createEffectInternal(1,
        new ItemData(renderer.createLiteral(
            "Kinematic")));
    comboBox.addItem(c);
    kinematicField = c;
  }

  @Override
  protected boolean shouldDismiss(SceneNode item) {
    boolean done = super.shouldDismiss(item);
    if (!done) {
      // A chooser that was never added leaves its field null, so it never matches a non-null item.
      if (item == kinematicField) {
        kinematicPending = true;
      } else if (item == typeField) {
        // Position i of the type chooser selects list index i.
        setSelectedIndex(typeField.getPosition());
      } else {
        // Unrelated items return false so other handlers can take them.
        return done;
      }
      done = true;
    }
    return done;

  }

}
