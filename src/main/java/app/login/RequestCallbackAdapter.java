package app.login;

import com.facebook.GraphRequest;
import com.facebook.login.DeviceAuthDialog;

/**
 * Dispatches a finished request by mode: 0 passes the result to the callback and skips a null one;
 * any other mode hands the response to the dialog.
 */
public final class RequestCallbackAdapter implements GraphRequest.b_2 {
    public final Object target;
    public final int mode;

    public RequestCallbackAdapter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void a(RequestResponse response) {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                GraphRequest.d_2 callback = (GraphRequest.d_2) obj;
                if (callback != null) {
                    callback.a(response.getResult());
                    return;
                }
                return;
            default:
                DeviceAuthDialog.i((DeviceAuthDialog) obj, response);
                return;
        }
    }
}
