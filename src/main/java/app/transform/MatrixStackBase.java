package app.transform;

/**
 * Base class for stacks of matrices.
 */
public abstract class MatrixStackBase extends MatrixStack {
}
