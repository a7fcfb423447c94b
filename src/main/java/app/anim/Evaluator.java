/*
 * Receives per-type curve values from CurveSet and reports a limit for a given time.
 */
package app.anim;

public interface Evaluator {

    boolean fill(int arg, float[] elems);

    int evaluate(int time);
}
