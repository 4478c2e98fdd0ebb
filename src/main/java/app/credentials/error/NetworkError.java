/*
 * Error value whose type is always the fixed network constant string.
 */
package app.credentials.error;

public final class NetworkError extends CredentialError {
    public NetworkError() {
        super("androidx.credentials.TYPE_NETWORK_ERROR");
    }
}
