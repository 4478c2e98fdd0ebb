/*
 * Keeps one lazily created, process-wide set of extra library versions. Readers get an
 * unmodifiable view of that set.
 */
package app.libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Shared holder of additionally registered library versions. */
public final class HeartBeatRegistry {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built registry.
     */
    private static volatile HeartBeatRegistry instance;

    private final HashSet libraries = new HashSet();

    HeartBeatRegistry() {
    }

    public static HeartBeatRegistry getInstance() {
        HeartBeatRegistry instance = HeartBeatRegistry.instance;
        if (instance == null) {
            synchronized (HeartBeatRegistry.class) {
                // Re-read under the lock so that two racing threads create only one instance.
                instance = HeartBeatRegistry.instance;
                if (instance == null) {
                    instance = new HeartBeatRegistry();
                    HeartBeatRegistry.instance = instance;
                }
            }
        }
        return instance;
    }

    final Set<LibraryVersion> getLibraries() {
        Set<LibraryVersion> unmodifiableSet;
        synchronized (this.libraries) {
            // The result is a read-only view rather than a copy, so it reflects later changes to
            // the set. The lock covers only the creation of the view.
            unmodifiableSet = Collections.unmodifiableSet(this.libraries);
        }
        return unmodifiableSet;
    }
}
