package app.snapshot;

/**
 * State that an input source captures for a frame. InputManager.getFrameSnapshot hands it out,
 * and refresh takes a new one; the base InputManager captures none and returns null.
 */
public interface FrameSnapshot
{
}
