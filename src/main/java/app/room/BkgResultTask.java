/*
 * Runnable that settles a result on a BkgTemplateActivity (kind 0) or a RoomEffectPreviewActivity
 * (any other kind). Both branches behave alike: status 0 sets RESULT_OK with an empty
 * "live.aha.dt" extra and finishes, and any other status shows a retry-later toast. The activity
 * is kept as SwipeActionBarActivity and cast inside each branch.
 */
package app.room;

import android.app.Activity;
import android.content.Intent;

import com.dorraro.voice.BkgTemplateActivity;
import com.dorraro.voice.RoomEffectPreviewActivity;
import com.velbetro.sayhi.SwipeActionBarActivity;

import app.util.AppUtils;

import live.aha.ui.R;

public final class BkgResultTask implements Runnable {

    private final int kind;
    private final SwipeActionBarActivity activity;
    /**
     * 0 means success; RoomUpdateDispatcher passes its raw update status in here.
     */
    private final int resultCode;

    public BkgResultTask(SwipeActionBarActivity activity, int resultCode, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final var ac = (BkgTemplateActivity) activity;
                if (resultCode == 0) {
                    final var i = new Intent();
                    // An empty string is stored, so the result still carries the key even though
                    // no value is returned.
                    i.putExtra("live.aha.dt", "");
                    // setResult has to run before finish, or the starting activity gets no result.
                    ac.setResult(Activity.RESULT_OK, i);
                    ac.finish();
                } else {
                    AppUtils.showShortToast(ac, R.string.error_try_later);
                }
                break;
            }
            // Every kind other than 0 lands here, so passing a BkgTemplateActivity with such a
            // kind fails this cast.
            default: {
                final var ac = (RoomEffectPreviewActivity) activity;
                if (resultCode == 0) {
                    final var i = new Intent();
                    i.putExtra("live.aha.dt", "");
                    ac.setResult(Activity.RESULT_OK, i);
                    ac.finish();
                } else {
                    AppUtils.showShortToast(ac, R.string.error_try_later);
                }
                break;
            }
        }
    }
}
