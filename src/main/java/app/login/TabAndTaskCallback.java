package app.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;

import androidx.preference.Preference;

import app.crash.CrashReporter;
import app.instrument.HandlerInstaller;
import app.internal.FeatureGate;
import app.internal.SdkUtils;
import app.libversion.LibraryVersionComponents;
import app.chat.UserPrefs;
import app.reports.ReportSender;
import app.safety.SafeCall;
import app.sync.SyncManager;
import app.sync.SyncTask;
import app.util.VipBillingManager;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.velbetro.sayhi.SettingsNewActivity;

import java.io.Serializable;

import live.aha.ui.R;

/**
 * Serves several callback roles; mode only changes onCompleted and onConsumeResponse.
 */
public final class TabAndTaskCallback implements FeatureGate.Callback, LibraryVersionComponents.VersionResolver, Continuation,
        Preference.c_2, com.google.android.material.tabs.g_2.b_2, com.android.billingclient.api.ConsumeResponseListener {
    public final int mode;

    public TabAndTaskCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void b(Serializable serializable) {
        int flag = SettingsNewActivity.SettingsFragment.NO_FLAG;
        UserPrefs.setSessionActive((Boolean) serializable);
    }

    @Override
    public final String resolveVersion(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            return "";
        }
        // Unlike minSdkVersion, targetSdkVersion is read with no API-level check.
        return String.valueOf(applicationInfo.targetSdkVersion);
    }

    @Override
    public final void onCompleted(boolean z) {
        // Mode 0 sets FacebookSdk.p, 1 queues a SyncTask, 2 installs the handler, any other mode
        // enables ReportSender; each acts only when z is true.
        int i = this.mode;
        if (i == 0) {
            if (z) {
                FacebookSdk.p = true;
            } else {
                FacebookSdk facebookSdk = FacebookSdk.a;
            }
        } else if (i != 1) {
            if (i == 2) {
                if (z) {
                    HandlerInstaller.install();
                }
            } else if (z) {
                ReportSender.enable();
            }
        } else if (z) {
            SyncManager syncManager = SyncManager.INSTANCE;
            // Skipped once SafeCall has disabled SyncManager; a throwable from execute goes to
            // SafeCall instead of propagating.
            if (!SafeCall.isDisabled(SyncManager.class)) {
                try {
                    SdkUtils.execute(new SyncTask(0));
                } catch (Throwable th) {
                    SafeCall.handleThrowable(SyncManager.class, th);
                }
            }
        }
    }

    @Override
    public final void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String str) {
        // Mode 9 does nothing; every other mode passes the result and string to
        // VipBillingManager.onConsumeResponse.
        switch (this.mode) {
            case 9:
                String[] productIds = VipBillingManager.productIds;
                return;
            default:
                VipBillingManager.onConsumeResponse(billingResult, str);
                return;
        }
    }

    @Override
    public final void onConfigureTab(TabLayout.e_2 tab, int i) {
        if (i == 0) {
            tab.p("HOT");
        } else if (i == 1) {
            View parent = tab.g;
            if (parent != null) {
                tab.m(CrashReporter.getDrawable(parent.getContext(), R.drawable.gif_tab_recent));
            } else {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
        } else if (i == 2) {
            View parent = tab.g;
            if (parent != null) {
                tab.m(CrashReporter.getDrawable(parent.getContext(), R.drawable.gif_tab_favourite));
            } else {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
        }
    }

    @Override
    public final Object then(Task task) {
        int i = com.google.firebase.messaging.m_2.e;
        return 403;
    }
}
