/*
 * Abstract base that takes on Context2 without adding members.
 */
package app.visit;

public abstract class BaseEvaluator implements Context2 {

}
