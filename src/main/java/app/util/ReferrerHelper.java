/*
 * Starts a connection to the Play install referrer service and passes the result to a
 * ReferrerStateListener, which reports to the saver.
 */
package app.util;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;

import app.listeners.ReferrerSaver;

public final class ReferrerHelper extends AppUtils {
    public static void fetchInstallReferrer(final Context context, final ReferrerSaver saver) {
        final var referrerClient = InstallReferrerClient.newBuilder(context).build();
        try {
            referrerClient.startConnection(new ReferrerStateListener(referrerClient, saver));
        } catch (Exception e) {
            e.printStackTrace();
            // If the connection cannot even start, the saver gets 159 with the exception. This is
            // the same code the listener uses when parsing fails.
            saver.onUpdate(159, e);
        }
    }
}
