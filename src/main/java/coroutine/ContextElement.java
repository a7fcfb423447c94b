/*
 * Base for a context element identified by one key fixed at construction; fold, get, minusKey and
 * plus all delegate to the Element interface's DefaultImpls, passing this element.
 */
package coroutine;

import functions.Function2;

import internal.Intrinsics;

public abstract class ContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key<?> key;

    public ContextElement(CoroutineContext.Key<?> key) {
        // A null key is rejected before it is stored; getKey returns it unchanged.
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R r, Function2<? super R, ? super CoroutineContext.Element, ? extends R> function2) {
        return CoroutineContext.Element.DefaultImpls.fold(this, r, function2);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
