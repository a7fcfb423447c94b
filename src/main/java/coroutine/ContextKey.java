/*
 * A key that stands for a narrower element type under a base key: tryCast applies the safeCast
 * function, and isSubKeyOf matches this key or the root of its base chain.
 */
package coroutine;

import functions.Function1;

import internal.Intrinsics;

public abstract class ContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> topLevelKey;

    public ContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) safeCast;
        // Chains flatten to the root: for K2 built on K1, itself built on B, K2's topLevelKey is
        // B, so K2 matches B but not K1.
        this.topLevelKey = baseKey instanceof ContextKey ? ((ContextKey) baseKey).topLevelKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this ? true : this.topLevelKey == key;
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (E) this.safeCast.invoke(element);
    }
}
