package app.libversion;

import com.google.auto.value.AutoValue;

/**
 * AutoValue type. LibraryVersionValue supplies value equality and non-null fields.
 */
@AutoValue
abstract class LibraryVersion {
    public abstract String getLibraryName();

    public abstract String getVersion();
}
