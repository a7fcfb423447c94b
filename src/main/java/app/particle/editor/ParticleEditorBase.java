package app.particle.editor;

import ads.loader.UiScene;

import app.ui.DragController;

/**
 * Drag controller created with its final constructor flag enabled.
 */
public class ParticleEditorBase extends DragController {

  /** Creates the controller for the given scene and size. */
  public ParticleEditorBase(UiScene renderer, int w, int h) {
    // Passes true for the final flag, so every instance is built with it enabled.
    super(renderer, w, h, true);
  }

}
