/*
 * Callable wrapper returning FacebookSdk.a(), so the call can be deferred.
 */
package app.login;

import com.facebook.FacebookSdk;

import java.util.concurrent.Callable;

public final class SdkVersionCallable implements Callable {
    @Override
    public final Object call() {
        return FacebookSdk.a();
    }
}
