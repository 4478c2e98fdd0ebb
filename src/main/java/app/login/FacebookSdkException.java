package app.login;

public class FacebookSdkException
        extends RuntimeException {
    public FacebookSdkException() {
    }

    public FacebookSdkException(String string) {
        // The SDK sampled messages into its own error reports; the Facebook stand-in sends none.
        super(string);
    }

    public FacebookSdkException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public FacebookSdkException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String toString() {
        String string = this.getMessage();
        // Returns only the message, without the class name, and an empty string when there is
        // none.
        if (string == null) {
            string = "";
        }
        return string;
    }
}
