/*
 * Factory the telemetry API uses to create its client: buildClient forwards context, looper,
 * settings, callbacks and listener to a new TelemetryServiceClient, casting the untyped options to
 * m_2.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.m_2;

final class TelemetryClientBuilder extends com.google.android.gms.common.api.a_2.a_3 {
    public TelemetryClientBuilder() {
    }

    @Override
    public final com.google.android.gms.common.api.a_2.f_2 buildClient(Context context, Looper looper,
                               com.google.android.gms.common.internal.c_2 settings, Object options,
                               com.google.android.gms.common.api.internal.e_2 callbacks, m_2 listener) {
        // Options that are not an m_2 make this cast throw.
        return new TelemetryServiceClient(context, looper, settings,
                (com.google.android.gms.common.internal.m_2) options, callbacks, listener);
    }
}
