/*
 * Holds the no-flags value 0; because it is assigned in a static block, it is not a compile-time
 * constant, and reading it loads this class.
 */
package app.credentials;

public final class CredentialFlags {
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0x00000000;
    }
}
