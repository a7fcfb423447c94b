package app.refs;

import app.visit.BaseEvaluator;

/**
 * Adds nothing to BaseEvaluator. RefUtil keeps one instance.
 */
public class Placeholder extends BaseEvaluator {
}
