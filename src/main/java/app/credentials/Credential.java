/*
 * Base for credentials: a type string and a data bundle set once in the constructor and exposed
 * through final getters, so subclasses can neither replace nor override them.
 */
package app.credentials;

import android.os.Bundle;

public abstract class Credential {
    private final String type;
    private final Bundle data;

    public Credential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public final String getType() {
        return type;
    }

    public final Bundle getData() {
        return data;
    }
}
