/*
 * Abstract layer type of this package that adds nothing to OptionsMenu.
 */
package app.particle.editor;

import ads.trajectory.OptionsMenu;

public abstract class LayerBase extends OptionsMenu {
}
