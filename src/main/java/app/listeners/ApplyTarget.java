package app.listeners;

/**
 * An object that ApplyListeners are asked about and applied to, such as a scene node that changes
 * its mode. The listeners only compare it with the objects they know or test its type.
 */
public interface ApplyTarget
{
}
