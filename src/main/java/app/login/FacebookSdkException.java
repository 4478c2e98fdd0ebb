package app.login;

import com.facebook.FacebookSdk;

import java.util.Random;

import app.internal.FeatureGate;

public class FacebookSdkException
        extends RuntimeException {
    public FacebookSdkException() {
    }

    public FacebookSdkException(String string) {
        super(string);
        Random random = new Random();
        // The message must be non-null and the SDK initialized; nextInt(100) > 50 holds for 51 to
        // 99, so 49 of 100 messages are reported.
        if (string != null && FacebookSdk.isInitialized() && random.nextInt(100) > 50) {
            FeatureGate featureGate = FeatureGate.INSTANCE;
            FeatureGate.Feature feature = FeatureGate.Feature.ErrorReport;
            FeatureGate.checkFeature(new ErrorReportCallback(string), feature);
        }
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
