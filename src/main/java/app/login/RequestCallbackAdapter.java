package app.login;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * Dispatches a finished request by mode: 0 passes the result to the callback and skips a null one;
 * any other mode was the SDK's device-login poll.
 */
public final class RequestCallbackAdapter implements GraphRequest.Callback {
    public final Object target;
    public final int mode;

    public RequestCallbackAdapter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCompleted(GraphResponse response) {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                GraphRequest.GraphJSONObjectCallback callback = (GraphRequest.GraphJSONObjectCallback) obj;
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                    return;
                }
                return;
            default:
                // The device-login dialog's poll: the Facebook stand-in has no device login, and
                // nothing in the app uses this mode.
                return;
        }
    }
}
