package app.login;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import app.bus.EventDispatcher;
import app.components.ComponentCreator;
import app.components.Dependencies;
import app.instrument.HookInstaller;
import app.internal.FeatureGate;
import app.internal.SdkUtils;
import app.libversion.LibraryVersionComponents;
import app.logging.LogManager;
import app.logging.LogTask;
import app.safety.SafeCall;
import app.state.StateHolder;
import app.tabs.TabConfigStrategy;
import app.tracking.Tracker;
import app.util.AppEvent;
import app.util.VipBillingManager;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;
import com.velbetro.sayhi.SessionManager;

import live.aha.ui.LikesActivity;
import live.aha.ui.R;

/**
 * Serves several callback roles; mode only changes create and onCompleted, while the billing, tab
 * and version methods act the same for every mode.
 */
public final class TabAndBillingCallback implements FeatureGate.Callback, e.a_2, LibraryVersionComponents.VersionResolver,
        com.android.billingclient.api.AcknowledgePurchaseResponseListener, com.google.android.material.tabs.g_2.b_2, ComponentCreator {
    public final int mode;

    public TabAndBillingCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void a(Object obj) {
        ResultCallbackManager.ActivityResult result = (ResultCallbackManager.ActivityResult) obj;
        int loginRequestCode = LoginButton.C;
    }

    @Override
    public final Object create(Dependencies dependencies) {
        // Mode 0 builds the transport component; any other mode builds the sessions component.
        switch (this.mode) {
            case 0:
                return TransportRegistrar.b(dependencies);
            default:
                return FirebaseSessionsRegistrar.b(dependencies);
        }
    }

    @Override
    public final String resolveVersion(Context context) {
        return FirebaseCommonRegistrar.a(context);
    }

    @Override
    public final void onCompleted(boolean z) {
        switch (this.mode) {
            case 0: {
                FacebookSdk facebookSdk = FacebookSdk.a;
                // Mode 0 acts only when z is true and EditMoreClickListener.isEnabled() holds;
                // crash, error and ANR reporting are then each gated by their own feature check.
                if (z && EditMoreClickListener.isEnabled()) {
                    FeatureGate featureGate = FeatureGate.INSTANCE;
                    FeatureGate.Feature crashFeature = FeatureGate.Feature.CrashReport;
                    FeatureGate.checkFeature(new TabConfigStrategy(4), crashFeature);
                    FeatureGate.Feature errorFeature = FeatureGate.Feature.ErrorReport;
                    FeatureGate.checkFeature(new SdkFeatureCallback(3), errorFeature);
                    FeatureGate.Feature anrFeature = FeatureGate.Feature.AnrReport;
                    FeatureGate.checkFeature(new TabAndTaskCallback(3), anrFeature);
                    return;
                }
                return;
            }
            case 1:
                if (z) {
                    LogManager logManager = LogManager.INSTANCE;
                    // Does nothing once SafeCall has disabled LogManager.
                    if (SafeCall.isDisabled(LogManager.class)) {
                        return;
                    }
                    // An Exception from submitting the task is swallowed, and any other Throwable
                    // goes to SafeCall.handleThrowable, so neither is rethrown here.
                    try {
                        try {
                            FacebookSdk.j().execute(new LogTask(0));
                        } catch (Exception unused) {
                            SdkUtils sdkUtils = SdkUtils.INSTANCE;
                            FacebookSdk facebookSdk2 = FacebookSdk.a;
                        }
                    } catch (Throwable th) {
                        SafeCall.handleThrowable(LogManager.class, th);
                    }
                    return;
                } else return;
            case 2:
                if (z) {
                    HookInstaller.install();
                    return;
                }
                return;
            default: {
                // The default mode is the only one that also acts on false: Tracker is enabled
                // when z is true and disabled otherwise.
                StateHolder stateHolder = StateHolder.INSTANCE;
                if (z) {
                    Tracker.enable();
                    return;
                } else {
                    Tracker.disable();
                    return;
                }
            }
        }
    }

    @Override
    public final void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
        String[] productIds = VipBillingManager.productIds;
        billingResult.getClass();
        EventDispatcher.getInstance().post(new AppEvent(88));
    }

    /**
     * Inflates the custom tab view and clears its background. Position 0 shows the received icon
     * and zoneCount; every other position shows the sent icon and zoneSize.
     */
    @Override
    public final void onConfigureTab(TabLayout.e_2 tab, int i) {
        int receivedTab = LikesActivity.TAB_RECEIVED;
        tab.l(R.layout.fragment_main_tab_img_txt_view);
        tab.e().setBackground(null);
        // Both views come from the layout set above; a missing id leaves null and the setter calls
        // below throw NullPointerException.
        ImageView tabIcon = (ImageView) tab.e().findViewById(R.id.tab_iv);
        TextView tabText = (TextView) tab.e().findViewById(R.id.tab_tv);
        if (i == 0) {
            tabIcon.setImageResource(R.drawable.tab_like_received);
            tabText.setText(String.valueOf(SessionManager.zoneCount));
        } else {
            tabIcon.setImageResource(R.drawable.tab_like_sent);
            tabText.setText(String.valueOf(SessionManager.zoneSize));
        }
    }
}
