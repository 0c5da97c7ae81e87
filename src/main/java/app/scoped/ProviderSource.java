/*
 * Marker interface that lets a ValueProvider be passed to ScopedProvider.wrap.
 */
package app.scoped;

import provider.ValueProvider;

public interface ProviderSource extends ValueProvider {
}
