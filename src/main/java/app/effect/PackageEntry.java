/*
 * Holds a package's label, name and a source string. Equality and hashing both use only the
 * package name, so two entries for one package with different labels count as the same entry in
 * hash-based collections.
 */
package app.effect;

public final class PackageEntry {

    private final String label;
    private final String packageName;
    public final String source;

    public PackageEntry(String label, String packageName, String source) {
        this.label = label;
        this.packageName = packageName;
        this.source = source;
        if (packageName.indexOf(".buildin.") > 0 || packageName.equals("com.velbetro.sayhi")) {
        }
    }

    public final String getLabel() {
        return label;
    }

    public final String getPackageName() {
        return packageName;
    }

    @Override
    public final boolean equals(Object o) {
        // The argument is cast directly, so comparing with anything other than a PackageEntry
        // throws ClassCastException.
        final String pn = ((PackageEntry) o).packageName;
        return packageName.equals(pn);
    }

    @Override
    public final int hashCode() {
        return packageName.hashCode();
    }
}
