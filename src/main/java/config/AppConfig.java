/*
 * Abstract configuration exposing a revision and an overrides map, with a shared DEFAULT built
 * once in a static initializer.
 */
package config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AppConfig {
    public static final AppConfig DEFAULT;
    public abstract Integer getRevision();
    public abstract Map getOverrides();

    static {
        final CounterUpdater builder = new CounterUpdater();
        builder.setOverrides(new HashMap<>());
        // Swaps in a read-only view of the empty map before build().
        builder.setOverrides(Collections.unmodifiableMap(builder.getOverrides()));
        DEFAULT = builder.build();
    }
}
