package holder;

/**
 * Adds no members, so it serves only as the type of the shared InstanceHolder that MathUtil
 * hands out as its defaultCache.
 */
public abstract class TransformState {
}
