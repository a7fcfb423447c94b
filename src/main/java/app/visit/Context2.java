/*
 * Operations Traversal drives: set a Sink, input and value, and compute.
 */
package app.visit;

import ads.sort.Sink;

public interface Context2 {

    int compute();

    void setInput(Object target);

    void setContext(Sink context);

    void setValue(Object value);

}
