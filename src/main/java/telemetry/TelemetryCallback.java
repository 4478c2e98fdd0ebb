/*
 * Runs against the connected client: it gets the client's TelemetryService, logs the held
 * TelemetryData and completes the caller's task with a null result.
 */
package telemetry;

import com.google.android.gms.common.api.internal.p_2;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryCallback implements p_2 {
    public final TelemetryData data;

    public TelemetryCallback(TelemetryData data) {
        this.data = data;
    }

    @Override
    public final void accept(Object client, Object completionSource) {
        TaskCompletionSource source = (TaskCompletionSource) completionSource;
        ((TelemetryService) ((TelemetryServiceClient) client).getService()).log(
                TelemetryCallback.this.data);
        // Not reached if log throws, so the task is then not completed here.
        source.setResult(null);
    }
}
