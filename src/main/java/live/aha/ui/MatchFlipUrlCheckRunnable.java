package live.aha.ui;

import app.util.AppUtils;

public final class MatchFlipUrlCheckRunnable implements Runnable {
    public final MatchFlipActivity activity;
    public final int eventType;
    public final String url;

    public MatchFlipUrlCheckRunnable(MatchFlipActivity activity, int eventType, String url, String type) {
        this.activity = activity;
        this.eventType = eventType;
        this.url = url;
    }

    @Override
    public final void run() {
        int shownCount = MatchFlipActivity.shownCount;
        MatchFlipActivity mfactivity = this.activity;
        mfactivity.getClass();
        // For event 2, a URL without "/join/<callId>" returns quietly if it is a leave or message
        // URL for this call, and otherwise ends the call. A join URL ends the call only when
        // matchTimer.getPhase() is 0.
        if (eventType == 2) {
            String matchUrl = url;
            if (matchUrl != null) {
                // Example: with call id "abc", ".../leave/abc" returns without advancing, and
                // ".../other" ends the call.
                if (matchUrl.indexOf("/join/" + mfactivity.getCallId()) == -1) {
                    if (matchUrl.indexOf("/leave/" + mfactivity.getCallId()) != -1 || matchUrl.indexOf("/message/" + mfactivity.getCallId()) != -1) {
                        return;
                    }
                    AppUtils.showShortToast(mfactivity, R.string.error_try_later);
                    mfactivity.onCallHangUp();
                    mfactivity.finish();
                    return;
                } else if (mfactivity.matchTimer.getPhase() == 0) {
                    AppUtils.showShortToast(mfactivity, R.string.error_try_later);
                    mfactivity.onCallHangUp();
                    mfactivity.finish();
                    return;
                }
            }
        }
        // Other events, null URLs and join URLs that pass the timer check all reach this step.
        int currentIndex = mfactivity.viewPager.getCurrentItem();
        mfactivity.viewPager.setCurrentItem(currentIndex + 1, false);
    }
}
