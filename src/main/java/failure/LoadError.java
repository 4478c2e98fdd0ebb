package failure;

/** Why an image load failed (handed to a LoadListener). */
public class LoadError extends Exception {

    public LoadError(String message, Throwable cause) {
        super(message, cause);
    }
}
