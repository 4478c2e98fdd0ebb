/*
 * A factory that makes a LibraryVersion at dependency-resolution time. It asks the container for a
 * Context and lets the resolver derive the version from it.
 */
package app.libversion;

import android.content.Context;

import components.DependencyContainer;
import components.InstanceFactory;

public final class ContextVersionComponent implements InstanceFactory {
    public final String libraryName;
    public final LibraryVersionComponents.VersionResolver versionResolver;

        public ContextVersionComponent(String libraryName, LibraryVersionComponents.VersionResolver versionResolver) {
            this.libraryName = libraryName;
            this.versionResolver = versionResolver;
        }

    @Override
    public final Object create(DependencyContainer container) {
        // The Context is fetched on each create call. A resolver that returns null makes
        // LibraryVersionValue throw NullPointerException.
        Context contextClassWrapper = container.get(Context.class);
        String version = versionResolver.resolveVersion(contextClassWrapper);
        return new LibraryVersionValue(libraryName, version);
    }
}
