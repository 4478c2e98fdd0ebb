package app.libversion;

import android.content.Context;

import components.ComponentSpec;
import components.ConstantFactory;
import components.DependencySpec;

/**
 * Creates components that track library versions.
 */
public final class LibraryVersionComponents {
    /**
     * Create a component to track the version of a library
     */
    public static ComponentSpec<?> create(String libName, String libVersion) {
        // Validates right away, so a null name or version throws here rather than when the
        // component is resolved.
        LibraryVersionValue val = new LibraryVersionValue(libName, libVersion);
        // Set component: each one adds an entry to the Set<LibraryVersion> that HeartBeatInfoImpl
        // collects.
        ComponentSpec.Builder builder = ComponentSpec.setBuilder(LibraryVersion.class);
        builder.factory(new ConstantFactory(val));
        return builder.build();
    }

    /**
     * Create a component to track the version of a library by evaluating a version based on a given
     * context.
     */
    public static ComponentSpec<?> createWithResolver(String libName, VersionResolver<android.content.Context> resolver) {
        ComponentSpec.Builder builder = ComponentSpec.setBuilder(LibraryVersion.class);
        // Declares Context as required so the factory's container lookup can supply it.
        builder.add(DependencySpec.required(android.content.Context.class));
        builder.factory(new ContextVersionComponent(libName, resolver));
        return builder.build();
    }

    /** A function from {@link Context} to a version string. */
    public interface VersionResolver<T> {
        String resolveVersion(Context context);
    }
}
