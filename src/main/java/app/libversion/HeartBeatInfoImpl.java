/*
 * Builds a version report from all registered LibraryVersion components. That fixed part is
 * formatted once at construction. Entries added to the shared HeartBeatRegistry are appended on
 * each getVersionInfo call. component() declares the set dependency and the factory used to build
 * this source.
 */
package app.libversion;

import com.google.firebase.concurrent.p_2;

import components.ComponentSpec;
import components.DependencyContainer;
import components.DependencySpec;

import java.util.Iterator;
import java.util.Set;

/** Describes the known library versions as space-separated "name/version" entries. */
public final class HeartBeatInfoImpl implements VersionInfoSource {
    private final String infoString;
    private final HeartBeatRegistry registry;

    HeartBeatInfoImpl(Set<LibraryVersion> libs, HeartBeatRegistry registry) {
        // Formatted once, so later additions to the container's set are not reflected.
        this.infoString = formatLibraries(libs);
        this.registry = registry;
    }

    public static HeartBeatInfoImpl create(DependencyContainer container) {
        Set<LibraryVersion> libs = container.getSet(LibraryVersion.class);
        return new HeartBeatInfoImpl(libs, HeartBeatRegistry.getInstance());
    }

    public static ComponentSpec<VersionInfoSource> component() {
        ComponentSpec.Builder builder = ComponentSpec.builder(VersionInfoSource.class);
        builder.add(DependencySpec.setOf(LibraryVersion.class));
        // The factory is p_2 with argument 3.
        builder.factory(new p_2(3));
        return builder.build();
    }

    private static String formatLibraries(Set<LibraryVersion> libs) {
        // For entries a/1 and b/2 this yields "a/1 b/2". An empty set yields "". Entry order
        // follows the set's iteration order.
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = libs.iterator();
        while (it.hasNext()) {
            LibraryVersion lib = it.next();
            sb.append(lib.getLibraryName())
                    .append('/')
                    .append(lib.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public final String getVersionInfo() {
        HeartBeatRegistry r = this.registry;
        // Registry entries are read on each call and joined after one space.
        if (r.getLibraries().isEmpty()) {
            return this.infoString;
        }
        return this.infoString + ' ' + formatLibraries(r.getLibraries());
    }
}
