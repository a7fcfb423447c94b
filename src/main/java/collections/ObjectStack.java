package collections;

import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;

/**
 * Last-in, first-out stack kept in a block list: the top is the last element.
 */
public class ObjectStack extends ObjectBlockList {
    public ObjectStack(int initialCapacity, int increment) {
        super(initialCapacity, increment);
    }

    /**
     * A stack whose backing array comes from factory, so getData() can be cast to its type.
     */
    public ObjectStack(int initialCapacity, int increment, ArrayFactory factory) {
        super(initialCapacity, increment, factory);
    }

    public final void push(Object element) {
        add(element);
    }

    /** Same as push(Object). */
    public final void pushElement(Object element) {
        add(element);
    }

    /**
     * Removes and returns the top element. The stack must not be empty.
     */
    public final Object pop() {
        return removeAt(size() - 1);
    }

    /**
     * The top element, left on the stack. The stack must not be empty.
     */
    public final Object peek() {
        return lastElement();
    }
}
