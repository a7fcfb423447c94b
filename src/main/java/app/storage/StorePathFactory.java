/*
 * Supplies the storage path string for dependency injection. get takes a Context from the provider
 * and passes it to StorePathModule.storePath, and a null path fails the non-null check with the
 * given message.
 */
package app.storage;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StorePathFactory implements Factory<String>
{

    private final Provider<Context> contextProvider;

    public StorePathFactory(Provider<Context> contextProvider)
    {
        this.contextProvider = contextProvider;
    }

    public static StorePathFactory create(Provider<Context> contextProvider)
    {
        return new StorePathFactory(contextProvider);
    }

    public static String provideStorePath(Context context)
    {
        return Preconditions.checkNotNull(StorePathModule.storePath(context),
                                          "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get()
    {
        // The context is fetched again on each call, and nothing is cached.
        return provideStorePath(contextProvider.get());
    }
}
