package app.scoped;

import provider.ValueProvider;

/** A {@link ValueProvider} that caches the result of {@link #get()}. */
public final class ScopedProvider implements ValueProvider {
  public static final Object UNINITIALIZED = new Object();

  /**
   * Creates a {@link ValueProvider} that caches (in memory) the {@link ProviderSource#get()} result
   * after the first call to {@link #get()}.
   */
  public static ValueProvider wrap(ProviderSource provider) {
    // The cast to Object lets this instanceof check compile against an interface-typed parameter.
    if ((Object) provider instanceof ScopedProvider) {
      // don't wrap a ScopedProvider in another ScopedProvider and don't re-wrap the wrapper.
      return provider;
    }
    ScopedProvider wrapper = new ScopedProvider();
    wrapper.instance = UNINITIALIZED;
    wrapper.provider = provider;
    return wrapper;
  }

  /** The source of the value; cleared once the value has been cached. */
  public volatile ProviderSource provider;

  /** The instance returned by the {@link #provider} provider or {@link #UNINITIALIZED}. */
  public volatile Object instance;

  @Override
  public final Object get() {
    // Double-checked locking: once the value is cached, this volatile read returns it without
    // taking the lock.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = provider.get();
          // provider.get() may call back into get() on the same thread, since synchronized is
          // reentrant, and cache a value first; the same object is accepted, a different one
          // throws.
          Object nestedInstance = instance;
          if (nestedInstance != UNINITIALIZED && nestedInstance != result) {
            throw new IllegalStateException(
                "Scoped provider was invoked recursively returning "
                    + "different results: "
                    + nestedInstance
                    + " & "
                    + result
                    + ". "
                    + "This is likely due to a circular dependency.");
          }

          // The instance is published before the provider is cleared, so any reader that sees it
          // never touches the provider.
          instance = result;

          // Null the provider
          provider = null;
        }
      }
    }
    return result;
  }
}
