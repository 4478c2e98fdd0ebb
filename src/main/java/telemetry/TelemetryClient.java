/*
 * Sends TelemetryData to the telemetry service. A static API descriptor named ClientTelemetry.API
 * pairs with TelemetryClientBuilder, which creates TelemetryServiceClient instances. sendData
 * wraps the data in a TelemetryCallback, builds the call with it and passes that to
 * doBestEffortWrite, returning the Task that the callback completes.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.d_2;
import com.google.android.gms.common.api.internal.t_2;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.m_2;
import com.google.android.gms.internal.base.zaf;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends d_2 {

    public static final int apiVersion = 0;
    /**
     * Static, so every TelemetryClient shares one API descriptor and builder.
     */
    private static final com.google.android.gms.common.api.a_2 API =
            new com.google.android.gms.common.api.a_2<>(
                    "ClientTelemetry.API", new TelemetryClientBuilder(),
                    new com.google.android.gms.common.api.a_2.g_2<>());

    public TelemetryClient(Context context) {
        super(context, API, m_2.b, d_2.a_2.c);
    }

    public final Task<Void> sendData(TelemetryData telemetryData) {
        t_2.a_2 builder = t_2.builder();
        builder.d(zaf.zaa);
        builder.c();
        builder.b(new TelemetryCallback(telemetryData));
        return doBestEffortWrite(builder.a());
    }
}
