/*
 * Immutable name and version pair. Both parts are required to be non-null. Equality, hashing and
 * text form are defined over the two fields.
 */
package app.libversion;

final class LibraryVersionValue extends LibraryVersion {

    LibraryVersionValue(String libraryName, String version) {
        // A null name or version throws NullPointerException at construction, so the getters never
        // return null.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    private final String libraryName;
    private final String version;

    @Override
    public final String getLibraryName() {
        return libraryName;
    }

    @Override
    public final String getVersion() {
        return version;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any LibraryVersion with equal name and version is equal, even another implementation.
        if (o instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion) o;
            return this.libraryName.equals(that.getLibraryName())
                    && this.version.equals(that.getVersion());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computed as ((1 * 1000003) ^ nameHash) * 1000003 ^ versionHash, with int overflow
        // wrapping. Equal pairs always give equal hashes.
        int h = 1;
        h *= 1000003;
        h ^= this.libraryName.hashCode();
        h *= 1000003;
        h ^= this.version.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        // For name "a" and version "1" this gives LibraryVersion{libraryName=a, version=1}.
        return "LibraryVersion{"
                + "libraryName=" + libraryName + ", "
                + "version=" + version
                + "}";
    }

}
