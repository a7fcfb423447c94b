/*
 * Edits the selected ParticleEmitter: effect type, attached main entity, front flag, spawn delay,
 * size range, and base and limit velocities for two axes. onPrepare builds a preview list of
 * ring-based effect types from the children of level child entityIndex, then creates all widgets.
 * When an emitter is selected, it loads their values, dividing sizes and velocities by getScale().
 * shouldDismiss either starts a pick or writes one value back, multiplying by getScale(). Events
 * from the preview list reach onParticleEvent through onItemEvent.
 */
package app.particle.editor;

import ads.collections.Pair;
import ads.collections.IntPairSet;
import ads.collections.PairSupport;
import ads.loader.ListItemWidget;
import ads.loader.PagerBase;
import ads.sort.ObjectFactory;
import ads.util.ObjectBlockList;

import app.editor.BlockPanel;
import app.editor.PropertyPanel;

import app.effects.BaseRingEntity;
import app.effects.BehaviorSprite;
import app.effects.ParticleEmitter;

import app.format.BoundedFloatPart;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.format.PrefixedIntListPart;

import app.resid.StringTable;

import app.scene.MenuScreen;

import app.scene5.SceneNode;

import app.ui.ItemListener;
import app.ui.ListPanel;
import app.ui.AbstractSceneEditor;
import app.ui.ItemVisitor;
import app.ui.ViewContext;

import com.nornetor.jmes.math.vec.AxisLabels;

/**
 * Property panel for editing the selected particle emitter.
 */
public class ParticleSystemEditor extends PropertyPanel implements ItemListener, ItemVisitor {
  /**
   * Preview list rebuilt by each onPrepare. Its listener is set to this panel only when the
   * effect-type button is pressed.
   */
  private ListPanel particleSystem;
  private ListItemWidget particleButton;
  private ListItemWidget mainEntityField;
  private ListItemWidget frontCheck;
  private ListItemWidget addDelayField;
  private ListItemWidget radiusField;
  private ListItemWidget radiusDevMinField;
  private ListItemWidget radiusDevMaxField;
  /**
   * These arrays and the two below each hold two entries. Index i is both the AxisLabels axis and
   * the emitter's axis index.
   */
  private ListItemWidget[] velocityFields;
  private ListItemWidget[] velocityDevMinFields;
  private ListItemWidget[] velocityDevMaxFields;
  /**
   * Index into the level's children, fixed at construction and used by getParticleEntity.
   */
  private final int entityIndex;

  /**
   * Creates an editor for the particle system on one level entity.
   *
   * @param renderer active scene renderer
   * @param w screen width
   * @param h screen height
   * @param editor parent scene editor
   * @param entityId index of the entity whose children are offered as particle systems
   */
  public ParticleSystemEditor(
      MenuScreen renderer, int w, int h, ViewContext editor, int entityId) {
    super(renderer, w, h, editor);
    velocityFields = new ListItemWidget[2];
    velocityDevMinFields = new ListItemWidget[2];
    velocityDevMaxFields = new ListItemWidget[2];
    entityIndex = entityId;
  }

  /**
   * Builds preview entities for every ring-based child of the particle entity.
   */
  private ObjectBlockList buildParticleSet() {
    getLevelData();
    ObjectFactory factory = getProject();
    // Each child is reduced to an int pair. Each pair is passed to the project factory as the two
    // arguments of newObjectOfSubtype.
    IntPairSet compList = PairSupport.toIntSet(getParticleEntity().getChildren());
    int n = compList.size();
    ObjectBlockList desc = new ObjectBlockList(n);
    // Preview entities are spawned at three times the editor scale.
    float scale = getScale() * 3;
    // Only BaseRingEntity prototypes are kept, so the list may end up shorter than n. Each kept
    // child is spawned once per emitter before being set up and added.
    for (int i = 0; i < n; ++i) {
      SceneNode proto = (SceneNode) factory
        .newObjectOfSubtype(compList.firstAt(i), compList.secondAt(i));
      if (proto instanceof BaseRingEntity) {
        BaseRingEntity child = (BaseRingEntity) proto;
        int nRings = child.getEmitterTotal();
        for (int j = 0; j < nRings; ++j) {
          child.spawnAt(0, 0, 0, 0, 0 , 0, scale, -1, j, 0, 0);
        }
        child.setAt(2, 4);
        child.markNeedsUpdate();
        child.setMode(1);
        desc.add(child);
      }
    }
    return desc;
  }

  /**
   * Returns the entity whose children are offered as particle systems.
   */
  private SceneNode getParticleEntity() {
    // No bounds check here: entityIndex must be a valid child index of the level data.
    return getLevelData().childAt(entityIndex);
  }

  /**
   * Updates the effect type button label.
   */
  private void updateEffectType() {
    // Needs a selected emitter and a particleButton already created by onPrepare. The label shows
    // the system id pair formatted by the project's frame config.
    Pair id =
      getSelectedEntity().getEmitter().getSystem();
    String typeLabel = getProject().getFrameConfig()
      .formatRange(id.first(), id.second(), null);
    particleButton.setPart(new LiteralPart(buildPickLabel("Effect Type", typeLabel)));
  }

  @Override
  public boolean acceptItem(ListPanel item, SceneNode part) {
    // Every item offered by the preview list is rejected.
    return false;
  }

  @Override
  public boolean onItemEvent(
      ListPanel item, int id, int event, Object arg) {
    // Always reports the event as handled, even when onParticleEvent ignores a foreign sender.
    onParticleEvent(item, id, event, arg);
    return true;
  }

  @Override
  public void onSelectionChanged(ListPanel item) {
  }

  /**
   * Returns the currently selected particle emitter.
   */
  protected final ParticleEmitter getSelectedEntity() {
    return (ParticleEmitter) getSelectedObject();
  }

  @Override
  public void onPrepare() {
    super.onPrepare();
    BlockPanel editor = getEditor();
    StringTable strings = getSceneContext().getStringTable();
    // The preview list's children come from buildParticleSet, at the editor's object scale, titled
    // "Particle System".
    particleSystem = editor.createLayerFromList(buildParticleSet(),
        editor.getObjectScale(), null, new LiteralPart("Particle System"),
        589505315);
    particleButton = createLabelItem(FormatPart.EMPTY);
    mainEntityField = createLabelItem(FormatPart.EMPTY);
    frontCheck = createLabelItem(new PrefixedIntListPart(strings,
        new LiteralPart("Front: %0"), getAllowedIds()));
    // The delay spans from one frame to about 2000 ms. For example, with 20 ms frames the min is
    // 20, the max is 20 * (2000 / 20) = 2000, and (int)(100 + 1) = 101 entries. The frame time
    // must be nonzero.
    float expiryRate = getLevelData().getFrameMs();
    addDelayField = createLabelItem(new BoundedFloatPart("Add delay (ms): %0",
        expiryRate, expiryRate * (2000 / expiryRate), (int) (2000 / expiryRate + 1)));
    radiusField = createLabelItem(new BoundedFloatPart("Radius: %0", 0.5f, 5,
        21));
    // 11 * 4 - 1 = 43 entries across -5..5. Both deviation fields share this range.
    radiusDevMinField = createLabelItem(new BoundedFloatPart(
        "Radius dev min: %0", -5, 5, 11 * 4 - 1));
    radiusDevMaxField = createLabelItem(new BoundedFloatPart(
        "Radius dev max: %0", -5, 5, 11 * 4 - 1));
    for (int i = 0; i < velocityFields.length; ++i) {
      char axis = AxisLabels.getAxisLabel(i);
      // Axis i labels its three velocity fields, each covering -10..10 with 10 * 10 + 1 = 101
      // entries.
      velocityFields[i] = createLabelItem(new BoundedFloatPart("Velocity "
        + axis + ": %0", -10, 10, 10 * 10 + 1));
      velocityDevMinFields[i] = createLabelItem(new BoundedFloatPart("Velocity dev min "
        + axis + ": %0", -10, 10, 10 * 10 + 1));
      velocityDevMaxFields[i] = createLabelItem(new BoundedFloatPart("Velocity dev max "
        + axis + ": %0", -10, 10, 10 * 10 + 1));
    }
    ParticleEmitter selection = getSelectedEntity();
    if (selection != null) {
      // The stored particle type is applied before the emitter is read and before updateEffectType
      // formats its system id.
      selection.applyParticleType();
      // The underlying emitter from the particles package holds spawn delay, sizes and axis
      // ranges. It is distinct from the selected app.effects emitter, which holds front and the
      // attached entity.
      particles.ParticleEmitter updater = selection.getEmitter();
      float scale = getScale();
      addCaptionIfNeeded();
      updateEffectType();
      addControl(particleButton);
      String name = selection.getEntityAid();
      mainEntityField.setPart(new LiteralPart(buildPickLabel("main entity", name)));
      addControl(mainEntityField);
      // List position 1 means front, 0 means not front; shouldDismiss reads it back the same way.
      frontCheck.setValue(selection.isFront() ? 1 : 0);
      addControl(frontCheck);
      // Spawn delay is shown and written without scaling.
      addDelayField.selectByOffset(updater.getSpawnDelayBase());
      addControl(addDelayField);
      // Sizes and velocities are stored multiplied by getScale() and shown divided by it.
      // shouldDismiss multiplies on write, so both sides must use the same scale, and it must be
      // nonzero.
      radiusField.selectByOffset(updater.getSizeBase() / scale);
      radiusDevMinField.selectByOffset(updater.getSizeLimit(0) / scale);
      radiusDevMaxField.selectByOffset(updater.getSizeLimit(1) / scale);
      addControl(radiusField);
      addControl(radiusDevMinField);
      addControl(radiusDevMaxField);
      for (int i = 0; i < velocityFields.length; ++i) {
        velocityFields[i].selectByOffset(updater.getAxisBase(i) / scale);
        velocityDevMinFields[i].selectByOffset(updater.getAxisLimit(i, 0) / scale);
        velocityDevMaxFields[i].selectByOffset(updater.getAxisLimit(i, 1) / scale);
        addControl(velocityFields[i]);
        addControl(velocityDevMinFields[i]);
        addControl(velocityDevMaxFields[i]);
      }
    }
  }

  /**
   * Applies panel changes to the selected emitter.
   */
  @Override
  protected boolean shouldDismiss(SceneNode item) {
    boolean done = super.shouldDismiss(item);
    if (!done) {
      if (item == mainEntityField) {
        // modal
        AbstractSceneEditor panel = getEditor();
        commitIndex(0);
        // Makes this panel the active tool. visit then sets the attached entity when given a
        // BehaviorSprite.
        panel.setActiveTool(this);
      } else if (item == particleButton) {
        // modal
        particleSystem.setListener(this);
        isAcceptedBy(particleSystem);
      } else {
        ParticleEmitter selection = getSelectedEntity();
        particles.ParticleEmitter updater = selection.getEmitter();
        float scale = getScale();
        if (item == frontCheck) {
          selection.setFront(frontCheck.getPosition() != 0);
        } else if (item == addDelayField) {
          // The spread is read back and passed through unchanged, so only the base delay changes.
          updater.setSpawnDelay(addDelayField.getCurrentScale(), updater.getSpawnDelaySpread());
        } else if (item == radiusField) {
          float v1;
          float v2;
          // Each size setter rewrites all three values. The two values not being edited are read
          // back from the updater as stored, already scaled, and only the edited one is multiplied
          // by scale. For example, with scale 2 and radius field 1.5, the base becomes 3.
          v1 = radiusField.getCurrentScale() * scale;
          v2 = updater.getSizeLimit(0);
          float v3 = updater.getSizeLimit(1);
          updater.setSizes(v1, v2, v3);
        } else if (item == radiusDevMinField) {
          float v1;
          float v2;
          float v3;
          v1 = updater.getSizeBase();
          v2 = radiusDevMinField.getCurrentScale() * scale;
          v3 = updater.getSizeLimit(1);
          updater.setSizes(v1, v2, v3);
        } else if (item == radiusDevMaxField) {
          float v1 = updater.getSizeBase();
          float v2 = updater.getSizeLimit(0);
          float v3 = radiusDevMaxField.getCurrentScale() * scale;
          updater.setSizes(v1, v2, v3);
        } else {
          // The axes are searched in order, and the first field that matches writes its value and
          // stops the loop. setAxisRange follows the same read-two, write-three rule as setSizes.
          for (int i = 0; i < velocityFields.length; ++i) {
            PagerBase field = velocityFields[i];
            if (item == field) {
              float v2;
              float v3;
              float v1;
              v1 = field.getCurrentScale() * scale;
              v2 = updater.getAxisLimit(i, 0);
              v3 = updater.getAxisLimit(i, 1);
              updater.setAxisRange(i, v1, v2, v3);
              done = true;
              break;
            } else if (item == velocityDevMinFields[i]) {
              float v1;
              float v2;
              float v3;
              v1 = updater.getAxisBase(i);
              v2 = velocityDevMinFields[i].getCurrentScale() * scale;
              v3 = updater.getAxisLimit(i, 1);
              updater.setAxisRange(i, v1, v2, v3);
              done = true;
              break;
            } else if (item == velocityDevMaxFields[i]) {
              float v1;
              float v2;
              float v3;
              v1 = updater.getAxisBase(i);
              v2 = updater.getAxisLimit(i, 0);
              v3 = velocityDevMaxFields[i].getCurrentScale() * scale;
              updater.setAxisRange(i, v1, v2, v3);
              done = true;
              break;
            }
          }
          // Returns here instead of reaching the shared done = true, so an item matching no
          // velocity field reports false.
          return done;
        }
      }
      done = true;
    }
    return done;
  }

  /**
   * Applies a particle-system selection to the current emitter.
   */
  public void onParticleEvent(Object sender, int id, int event, Object arg) {
    if (sender == particleSystem) {
      ParticleEmitter selection = getSelectedEntity();
      // The list's id and event become the new particle type. It is applied, and the button label
      // is refreshed, in that order.
      selection.setParticleType(id, event, null);
      selection.applyParticleType();
      updateEffectType();
    }
  }

  @Override
  public void visit(SceneNode item) {
    if (item instanceof BehaviorSprite) {
      ParticleEmitter selection = getSelectedEntity();
      // Skips the setter when the same sprite is already attached.
      if (selection.getAttachedEntity() != item) {
        selection.setAttachedEntity((BehaviorSprite) item);
      }
    }
  }

}
