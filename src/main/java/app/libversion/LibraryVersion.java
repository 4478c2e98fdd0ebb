/*
 * Abstract name and version pair. It is implemented by LibraryVersionValue and formatted by
 * HeartBeatInfoImpl.
 */
package app.libversion;

abstract class LibraryVersion {
    public abstract String getLibraryName();

    public abstract String getVersion();
}
