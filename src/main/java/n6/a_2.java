package n6;

/**
 * Wraps a provider so that its value is computed once and then cached.
 */
public final class a_2<T> implements pa.a_2<T> {
  /**
   * Sentinel for not computed yet. A null result is still cached, because null differs from it.
   */
  private static final Object c = new Object();
  private volatile Object b = c;
  private volatile pa.a_2<T> a;

  private a_2(pa.a_2<T> provider) {
    this.a = provider;
  }

  public static <P extends pa.a_2<T>, T> pa.a_2<T> a(P provider) {
    d_2.b(provider);
    // A provider that already caches is returned as is, so wrapping twice adds no layer.
    if (provider instanceof a_2) {
      return provider;
    }
    return new a_2<>(provider);
  }

  // Rejects a recursive call that produced a different result during initialization.
  public static Object b(Object expected, Object objec) {
    if (expected != c && expected != objec) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + expected
              + " & " + objec
              + ". This is likely due to a circular dependency.");
    }
    return objec;
  }

  @Override
  public T get() {
    Object local = b;
    // Double-checked locking. The volatile field lets later calls read the cached value without
    // locking.
    if (local == c) {
      synchronized (this) {
        local = b;
        if (local == c) {
          local = a.get();
          // A reentrant get on the same thread may already have stored a value. Only the same
          // instance is accepted.
          b = b(b, local);
          // The provider is dropped after its single use.
          a = null;
        }
      }
    }
    return (T) local;
  }
}
