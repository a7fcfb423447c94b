package app.refs;

import ads.sort.Sink;
import app.visit.BaseEvaluator;

/**
 * The evaluator of a single object with no children: compute offers the held value to the sink
 * and returns the sink's result, 0 when no sink is set. RefUtil keeps one instance.
 */
public class Placeholder extends BaseEvaluator {

    private Sink context;
    private Object value;

    @Override
    public int compute() {
        return context == null ? 0 : context.offer(value);
    }

    @Override
    public void setInput(Object target) {
        value = target;
    }

    @Override
    public void setContext(Sink context) {
        this.context = context;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }
}
