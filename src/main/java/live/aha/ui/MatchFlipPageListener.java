/*
 * Decides whether a vertical page flip in MatchFlipActivity is blocked, using the match timer's
 * remaining milliseconds and phase. Returning true intercepts the flip; returning false lets it
 * happen. While time remains, the flip goes ahead unless the phase is 1 and the session is
 * matched; in that case a confirm dialog appears and the flip is held. Once time has run out, the
 * flip is always blocked and a toast explains why.
 */
package live.aha.ui;

import app.util.AppUtils;

import androidx.appcompat.app.AlertDialog;

import common.customview.CustomAlertBuilderNew;

import app.listeners.DialogDismissClickListener;

import offsetscroll.VerticalViewPager;

final class MatchFlipPageListener implements VerticalViewPager.FlipInterceptor {
    final MatchFlipActivity activity;
    MatchFlipPageListener(MatchFlipActivity Activity) {
        activity = Activity;
    }
    @Override
    public final boolean onInterceptFlip() {
        MatchFlipActivity act = activity;
        long remaining = act.matchTimer.getRemainingMillis();
        int checkFlag = act.matchTimer.getPhase();

        // Only a strictly positive remaining time can let a flip through. Zero counts as expired
        // and falls to the else branch.
        if ( remaining > 0 ) {
            // Check buddy
            if ( checkFlag == 1 && act.session.isMatched() ) {
                CustomAlertBuilderNew addFriendDlg = new CustomAlertBuilderNew(act, 0)
                        .setTopIcon(R.drawable.img_gender_filter_big)
                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                AlertDialog dlg= addFriendDlg.setTitle(R.string.title_select_action)
                        .setCancelable(true)
                        .setMessage(R.string.looking_for_new_buddy_ask)
                        .show();

                addFriendDlg.setOnActionListener(R.string.ok, new DialogButtonClickListener(act,
                        dlg, 0));
                addFriendDlg.setOnActionCancelListener(R.string.cancel, new DialogDismissClickListener(dlg));
                    // The flip is held while the dialog is open. Its OK button goes to
                    // DialogButtonClickListener with selector 0, and cancel just dismisses the
                    // dialog.
                    return true;
            }
            return false;
        } else {
            // In phase 1 the toast shows a seconds count built from the negated remaining time.
            // For example, remaining -2500 gives 2500/1000 = 2, plus 1, shown as "3". Remaining 0
            // shows "1".
            if ( checkFlag == 1 ) {
                AppUtils.showShortToast(act,act.getString(R.string.flip_in_secs, String.valueOf((int)(-remaining/1000)+1)));
            } else {
               AppUtils.showShortToast(act,R.string.please_wait);
            }
        }

        // Every path with no positive remaining time ends here, so the flip is intercepted.
        return true;
    }

}
